package com.quaviro.sled.util;

import com.quaviro.sled.http.file.ProgressInfo;

import io.reactivex.observers.DisposableObserver;

/**
 * Hears a transfer: progress as it goes (bytes so far, total), the speed about once a second, and the end:
 * onSuccess or onFail, then onComplete. Every hook does nothing until overridden.
 */
public abstract class ProgressListener {
    protected long offset;
    protected long transferred;
    protected long speedMark;
    protected long speedMarkTime;

    /** Bytes that were there before this transfer began (a resumed download); progress counts from them. */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /** One read of readCount bytes (-1 at the end, which counts nothing). */
    public void progress(int readCount, long total) {
        if (readCount > 0)
            transferred += readCount;
        report(offset + transferred, total);
    }

    /** The bytes transferred so far, counted by the caller. */
    public void progressTransferred(long transferred, long total) {
        this.transferred = transferred;
        report(transferred, total);
    }

    protected void report(long done, long total) {
        long now = System.currentTimeMillis();
        if (speedMarkTime == 0) {
            speedMarkTime = now;
            speedMark = done;
        } else if (now - speedMarkTime >= 1000) {
            onSpeed((done - speedMark) * 1000 / (now - speedMarkTime));
            speedMarkTime = now;
            speedMark = done;
        }
        onProgress(done, total);
    }

    /** An observer of ProgressInfo that reports through this listener. */
    public DisposableObserver<ProgressInfo> createSubscriber() {
        return new DisposableObserver<ProgressInfo>() {
            @Override
            public void onNext(ProgressInfo info) {
                progressTransferred(info.transferred, info.total);
            }

            @Override
            public void onError(Throwable e) {
                onFail(e);
                ProgressListener.this.onComplete();
            }

            @Override
            public void onComplete() {
                onSuccess();
                ProgressListener.this.onComplete();
            }
        };
    }

    public void onProgress(long transferred, long total) {
    }

    /** Bytes a second. */
    public void onSpeed(long speed) {
    }

    public void onSuccess() {
    }

    public void onFail(Throwable e) {
        onFail();
    }

    public void onFail() {
    }

    public void onCancel() {
    }

    public void onComplete() {
    }
}
