package com.quaviro.sled.bean;

/**
 * The schedule service's answer to a schedule query.
 */
public class ScheduleRespDataWrapper {
    protected boolean success;
    protected String data;
}
