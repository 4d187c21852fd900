package com.quaviro.filetransfer;

/**
 * A transfer's progress as the page gets it: bytes done, bytes in all (-1 when unknown).
 */
public class ProgressInfo {
    public long current;
    public long total;

    public ProgressInfo(long current, long total) {
        this.current = current;
        this.total = total;
    }
}
