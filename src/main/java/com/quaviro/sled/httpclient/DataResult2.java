package com.quaviro.sled.httpclient;

/**
 * Result envelope of the REST services, read by Gson from {"code":200,"message":...,"data":...};
 * list answers may add "total" and a paging "cursor". Code 200 is success.
 */
public class DataResult2<T> {
    protected int code;
    protected String message;
    protected T data;
    protected int total;
    protected String cursor;

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
