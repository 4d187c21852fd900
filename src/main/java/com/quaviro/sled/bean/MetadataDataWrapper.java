package com.quaviro.sled.bean;

/**
 * A metadata service answer: success flag and result.
 */
public class MetadataDataWrapper<T> {
    protected String result;
    protected boolean success;

    public String getResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }
}
