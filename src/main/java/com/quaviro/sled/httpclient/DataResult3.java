package com.quaviro.sled.httpclient;

/**
 * Result envelope of the user service under LinkUser/api (SMS codes, password change and reset,
 * account unlock), read by Gson from {"success":true|false,"message":...,"data":...}.
 */
public class DataResult3<T> {
    protected boolean success;
    protected String message;
    protected T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
