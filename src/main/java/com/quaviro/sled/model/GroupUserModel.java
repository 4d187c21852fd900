package com.quaviro.sled.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member of a group as the group's member list gives it: the user, the enterprise, the role in
 * the group (2 owner, 1 admin, 0 member), whether the invitation is accepted (status 1, 0 when
 * pending) and the line shown under the name.
 */
public class GroupUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String userId;
    protected String name;
    protected String nickName;
    protected String eCode;
    protected String comment;
    protected int memberRole;
    protected int status = 1;
    @SerializedName("isEnable")
    protected boolean isEnable = true;
    @SerializedName("isDeleted")
    protected boolean isDeleted;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public String geteCode() {
        return eCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public boolean isOwner() {
        return memberRole == 2;
    }

    public boolean isAdmin() {
        return memberRole == 1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }
}
