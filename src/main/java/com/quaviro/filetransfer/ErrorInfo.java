package com.quaviro.filetransfer;

import okhttp3.Response;

/**
 * A failed transfer as the page gets it: the HTTP status (-1 when no answer came) and a message
 * (the error's, or the answer's body).
 */
public class ErrorInfo {
    public int status = -1;
    public String message;

    public ErrorInfo(String message) {
        this.message = message;
    }

    public ErrorInfo(Throwable e) {
        this.message = String.valueOf(e.getMessage());
    }

    public ErrorInfo(Response response) {
        this.status = response.code();
        try {
            this.message = response.body() == null ? response.message() : response.body().string();
        } catch (Exception e) {
            this.message = response.message();
        }
    }
}
