package com.quaviro.sled.http;

/**
 * One field of a form request (see FormEntity): its key, and in the subclasses its value.
 */
public abstract class FormItem {
    protected String key;

    public FormItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
