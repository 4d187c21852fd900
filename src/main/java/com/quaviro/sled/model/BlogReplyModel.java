package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A reply under a blog comment: who wrote what and when, the reply it answers (replyCommentId,
 * with that reply's writer) and its praise.
 */
public class BlogReplyModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String commentId;
    protected String replyCommentId;
    protected String userId;
    protected String userName;
    protected String replyUserId;
    protected String replyUserName;
    protected String content;
    protected long publishTime;
    protected int praiseCount;
    protected boolean isPraise;

    public String getCommentId() {
        return commentId;
    }

    public String getReplyCommentId() {
        return replyCommentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public String getContent() {
        return content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean praise) {
        isPraise = praise;
    }
}
