package com.quaviro.sled.bean;

/**
 * The attendance service's answer: code, message and data.
 */
public class AttendanceDataWrapper<T> {
    protected int code;
    protected T data;
    protected String message;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
