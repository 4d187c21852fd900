package com.quaviro.sled.bean;

/**
 * A service answer with a success flag and data.
 */
public class TimesLinkDataWrapper<T> {
    protected boolean success;

    public boolean isSuccess() {
        return success;
    }
}
