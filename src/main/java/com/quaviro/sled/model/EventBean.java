package com.quaviro.sled.model;

/**
 * The result of a calendar event operation.
 */
public class EventBean {
    protected String name;
    protected boolean result;

    public EventBean() {
    }

    /** name: which operation the event reports, e.g. "syncFavoritedService". */
    public EventBean(String name) {
        this.name = name;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
