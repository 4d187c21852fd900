package com.quaviro.link.model;

/**
 * An opinion entered on a team-work form.
 */
public class TWFormOpinionModel {
    protected String content;

    public String getContent() {
        return content;
    }
}
