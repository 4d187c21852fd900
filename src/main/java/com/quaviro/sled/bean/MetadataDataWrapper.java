package com.quaviro.sled.bean;

/**
 * A metadata service answer: success flag and result.
 */
public class MetadataDataWrapper<T> {
    protected T result;
    protected boolean success;

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }
}
