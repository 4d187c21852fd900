package com.quaviro.sled.entity;

import com.quaviro.sled.util.Method;

/**
 * An item of the microblog editor's menu grid: icon (image URI), title and what a tap does.
 */
public class BlogEditMenuItem {
    protected String icon;
    protected String title;
    protected Method.Action action;

    public BlogEditMenuItem(String icon, String title, Method.Action action) {
        this.icon = icon;
        this.title = title;
        this.action = action;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public Method.Action getAction() {
        return action;
    }
}
