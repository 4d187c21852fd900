package com.quaviro.sdk.disk;

import com.quaviro.sled.util.ProgressListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one running upload, with the mark that cancels it and its last measured speed.
 * Views attach and detach listeners while the upload thread reports to them, so the list is safe
 * to change during iteration.
 */
public class ProgressListenerList extends CopyOnWriteArrayList<ProgressListener> {
    protected volatile boolean cancel;
    protected volatile long speed;

    public boolean isCancel() {
        return cancel;
    }

    /** Asks the upload to stop at its next read or block. */
    public void cancel() {
        cancel = true;
    }

    /** Bytes a second. */
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }
}
