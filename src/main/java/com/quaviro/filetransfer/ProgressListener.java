package com.quaviro.filetransfer;

/**
 * Hears the bytes of a transfer go by, for the transfer's URL.
 */
public interface ProgressListener {
    void onProcess(String url, long current, long total);
}
