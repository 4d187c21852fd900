package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A comment on a blog as the blog list shows it: who wrote what and when, and, for a reply, whom
 * it answers and the comment it belongs to (srcCommentId).
 */
public class BlogCommentModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String commentId;
    protected String blogId;
    protected String srcCommentId;
    protected String userId;
    protected String userName;
    protected String content;
    protected long publishTime;
    protected String repliedUserId;
    protected String repliedUserName;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getSrcCommentId() {
        return srcCommentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(String repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }
}
