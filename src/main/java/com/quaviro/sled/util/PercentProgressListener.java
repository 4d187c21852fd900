package com.quaviro.sled.util;

/** A ProgressListener that also hears the whole percentage done (0 to 100), each time it changes. */
public abstract class PercentProgressListener extends ProgressListener {
    protected int lastPercent = -1;

    @Override
    public void onProgress(long transferred, long total) {
        int percent = total <= 0 ? 0 : (int) Math.min(100, transferred * 100 / total);
        if (percent != lastPercent) {
            lastPercent = percent;
            onPercentProgress(percent);
        }
    }

    public void onPercentProgress(int percent) {
    }
}
