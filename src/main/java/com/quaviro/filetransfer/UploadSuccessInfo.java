package com.quaviro.filetransfer;

import okhttp3.Response;

/**
 * A finished upload as the page gets it: the HTTP status and the server's answer.
 */
public class UploadSuccessInfo {
    public int status;
    public String data;

    public UploadSuccessInfo(Response response) {
        this.status = response.code();
        try {
            this.data = response.body() == null ? null : response.body().string();
        } catch (Exception e) {
            this.data = null;
        }
    }
}
