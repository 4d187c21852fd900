package com.quaviro.sled.utils;

/** The HTTP side of a Retrofit reply that was not 200: its status, url and error body. */
public class HttpDataWrapper {
    private int status;
    private String url;
    private String errorBody;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }
}
