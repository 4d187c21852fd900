package com.quaviro.sled.bean;

/**
 * A service answer with a success flag and data.
 */
public class TimesLinkDataWrapper<T> {
    protected boolean success;
    protected T data;

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
