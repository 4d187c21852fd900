/*
 * Shows one file's download in a status-bar notification. The notification is created in
 * downloadStart and every later callback uses it, so downloadStart must run first or those
 * callbacks find it null.
 */
package com.quaviro.sled.download;

import android.content.Context;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.UITools;

public class DefaultFileDownloadListener extends DownloadListener {
    protected Context context;
    protected String fileName;
    protected DownloadNotification notification;

    public DefaultFileDownloadListener(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public void downloadStart(){
        notification = new DownloadNotification(context);
        notification.setTitle(fileName);
        notification.setProgress(0);
    }

    /**
     * Left empty, and the overrides below don't call super, so the terminal callbacks here never
     * reach downloadFinish.
     */
    @Override
    public void downloadFinish(){
    }

    @Override
    public void downloadSuccess() {
        notification.getContentView().setTextViewText(R.id.speed_view, UITools.getLocaleTextResource(R.string.open_file));
        notification.notifyTo();
    }

    @Override
    public void downloadFail() {
        notification.getContentView().setTextViewText(R.id.speed_view, UITools.getLocaleTextResource(R.string.download_fail) + "！");
        notification.notifyTo();
    }

    @Override
    public void downloadCancel() {
        notification.cancel();
    }

    long lastTimeMillis;
    @Override
    public void downloadUpdate(int progress) {
        long time = System.currentTimeMillis();
        // Progress updates are throttled to one per 200 ms, but 100 always passes. For example, 40
        // at t=1000 is shown and 41 at t=1150 is dropped. Because lastTimeMillis starts at 0, the
        // first update always passes.
        if((time-lastTimeMillis) < 200 && progress != 100)
            return;

        lastTimeMillis = time;
        notification.setProgress(progress);
    }
}
