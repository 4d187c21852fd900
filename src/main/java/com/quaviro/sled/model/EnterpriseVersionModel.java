package com.quaviro.sled.model;

/**
 * A version of the enterprise client.
 */
public class EnterpriseVersionModel {
    protected String avatar;
    protected String notes;
    protected String versionName;

    public String getAvatar() {
        return avatar;
    }

    public String getNotes() {
        return notes;
    }

    public String getVersionName() {
        return versionName;
    }
}
