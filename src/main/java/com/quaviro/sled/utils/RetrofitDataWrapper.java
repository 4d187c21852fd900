/*
 * Generic holder pairing an HttpDataWrapper with a typed data payload, each read and written
 * through plain accessors.
 */
package com.quaviro.sled.utils;

public class RetrofitDataWrapper<T> {
    private HttpDataWrapper http;
    private T data;

    public HttpDataWrapper getHttp() {
        return http;
    }

    public void setHttp(HttpDataWrapper http) {
        this.http = http;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
