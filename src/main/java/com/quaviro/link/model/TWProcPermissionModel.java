package com.quaviro.link.model;

/**
 * A permission of a form field in a team-work step.
 */
public class TWProcPermissionModel {
    protected String actName;
    protected String name;
    protected String permission;

    public String getActName() {
        return actName;
    }

    public String getName() {
        return name;
    }

    public String getPermission() {
        return permission;
    }
}
