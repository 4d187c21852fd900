package com.quaviro.sled.bean;

/**
 * The organisations and users a contact permission covers.
 */
public class ContactResultBean {
    protected String orgs;
    protected String users;

    public String getOrgs() {
        return orgs;
    }

    public String getUsers() {
        return users;
    }
}
