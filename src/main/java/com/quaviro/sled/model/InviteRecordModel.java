package com.quaviro.sled.model;

/**
 * An invitation to join an enterprise.
 */
public class InviteRecordModel implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    protected String avatar;
    protected String id;
    protected String inviteEcode;
    protected String inviteTime;
    protected String eName;

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }

    public String getInviteEcode() {
        return inviteEcode;
    }

    public String getInviteTime() {
        return inviteTime;
    }

    public String geteName() {
        return eName;
    }
}
