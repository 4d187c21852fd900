package com.quaviro.link.moel;

/**
 * A user's comment and rating of an app.
 */
public class AppCommentModel {
    protected String commentContent;
    protected float commentLevel;
    protected String commentTime;
    protected String commentUser;

    public String getCommentContent() {
        return commentContent;
    }

    public float getCommentLevel() {
        return commentLevel;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentUser() {
        return commentUser;
    }
}
