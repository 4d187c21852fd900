/*
 * Carries the extra data of a sign-in remark as a Serializable bean. It holds a picture list, user
 * and group ids to message, user ids to share with, and a posting flag that starts false.
 */
package com.quaviro.sled.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 签到备注实体类
 */
public class SignInRemarkBean implements Serializable {

    /**
     * Fixed at 2. Objects serialized with a different value fail to deserialize, so it must change
     * together with incompatible field changes.
     */
    private static final long serialVersionUID = 2;

    private ArrayList<String> remarkPicList;
    private ArrayList<String> sendMsgUserIdList;
    private ArrayList<String> sendMsgGroupIdList;
    private ArrayList<String> shareToUserIdList;
    private boolean needTweetWb = false;

    public ArrayList<String> getShareToUserIdList() {
        return shareToUserIdList;
    }

    /**
     * Setters keep the given list itself, so later changes by the caller show through the getters.
     */
    public void setShareToUserIdList(ArrayList<String> shareToUserIdList) {
        this.shareToUserIdList = shareToUserIdList;
    }

    public ArrayList<String> getSendMsgUserIdList() {
        return sendMsgUserIdList;
    }

    public void setSendMsgUserIdList(ArrayList<String> sendMsgUserIdList) {
        this.sendMsgUserIdList = sendMsgUserIdList;
    }

    public ArrayList<String> getSendMsgGroupIdList() {
        return sendMsgGroupIdList;
    }

    public void setSendMsgGroupIdList(ArrayList<String> sendMsgGroupIdList) {
        this.sendMsgGroupIdList = sendMsgGroupIdList;
    }

    public ArrayList<String> getRemarkPicList() {
        return remarkPicList;
    }

    public void setRemarkPicList(ArrayList<String> remarkPicList) {
        this.remarkPicList = remarkPicList;
    }

    public boolean isNeedTweetWb() {
        return needTweetWb;
    }

    public void setNeedTweetWb(boolean needTweetWb) {
        this.needTweetWb = needTweetWb;
    }

}
