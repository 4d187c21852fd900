/*
 * Extends a sign-in record with receiver id lists for the check-in and for a message, each split
 * into users and groups. It also holds a list of remark picture URLs and a posting flag. The lists
 * are exposed directly through getters, so callers change the stored lists in place.
 */
package com.quaviro.sled.model;

import java.util.ArrayList;

public class RemarkSignInModel extends SignInModel {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across changes to this class,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 7034664062595740451L;
    /**
     * All four receiver lists start as null, unlike remarkPicList, so callers must null-check them
     * before use.
     */
    protected ArrayList<String> checkinGroupReceivers;
    protected ArrayList<String> checkinUserReceivers;
    protected ArrayList<String> messageUserReceivers; //->userId

    protected ArrayList<String> messageGroupReceivers; //->groupId

    private ArrayList<String> remarkPicList = new ArrayList<>();

    private boolean needTweetWb = false;  //是否需要发布微博


    public RemarkSignInModel() {

    }

    public ArrayList<String> getCheckinUserReceivers() {
        return checkinUserReceivers;
    }

    public void setCheckinUserReceivers(ArrayList<String> checkinUserReceivers) {
        this.checkinUserReceivers = checkinUserReceivers;
    }

    public ArrayList<String> getMessageUserReceivers() {
        return messageUserReceivers;
    }

    public void setMessageUserReceivers(ArrayList<String> messageUserReceivers) {
        this.messageUserReceivers = messageUserReceivers;
    }

    public ArrayList<String> getMessageGroupReceivers() {
        return messageGroupReceivers;
    }

    public void setMessageGroupReceivers(ArrayList<String> messageGroupReceivers) {
        this.messageGroupReceivers = messageGroupReceivers;
    }

    public ArrayList<String> getRemarkPicList() {
        return remarkPicList;
    }

    /**
     * Accepts null; a later addPic call recreates the list.
     */
    public void setRemarkPicList(ArrayList<String> remarkPicList) {
        this.remarkPicList = remarkPicList;
    }

    public boolean isNeedTweetWb() {
        return needTweetWb;
    }

    public void setNeedTweetWb(boolean needTweetWb) {
        this.needTweetWb = needTweetWb;
    }

    public ArrayList<String> getCheckinGroupReceivers(){
        return checkinGroupReceivers;
    }

    public void setCheckinGroupReceivers(ArrayList<String> checkinGroupReceivers){
        this.checkinGroupReceivers = checkinGroupReceivers;
    }

    public void addPic(String url){
        // The list is rebuilt before the null-url check, so even addPic(null) leaves a non-null,
        // possibly empty list. A null url is never stored through this method.
        if(remarkPicList == null)
            remarkPicList = new ArrayList<String>();
        if(url == null)
            return;
        remarkPicList.add(url);
    }
}
