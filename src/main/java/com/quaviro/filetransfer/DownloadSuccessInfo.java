package com.quaviro.filetransfer;

import okhttp3.Response;

/**
 * A finished download as the page gets it: the HTTP status and where the file was saved.
 */
public class DownloadSuccessInfo {
    public int status;
    public String path;

    public DownloadSuccessInfo(Response response, String path) {
        this.status = response.code();
        this.path = path;
    }
}
