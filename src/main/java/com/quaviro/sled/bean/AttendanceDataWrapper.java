package com.quaviro.sled.bean;

/**
 * The attendance service's answer: code, message and data.
 */
public class AttendanceDataWrapper<T> {
    protected String code;
    protected AtteandanceTaskBean data;
    protected String message;

    public String getCode() {
        return code;
    }

    public AtteandanceTaskBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
