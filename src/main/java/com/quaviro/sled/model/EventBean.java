package com.quaviro.sled.model;

/**
 * The result of a calendar event operation.
 */
public class EventBean {
    protected boolean result;

    public void setResult(boolean result) {
        this.result = result;
    }
}
