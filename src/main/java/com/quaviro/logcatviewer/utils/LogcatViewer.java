/*
 * Opens a floating logcat viewer window and adds a hidden trigger that opens it after a rapid run
 * of clicks on a view. Showing the viewer first requests overlay permission; only in that
 * request's success callback does it close any open viewer windows and start a new one.
 */
package com.quaviro.logcatviewer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.quaviro.logcatviewer.service.LogcatViewerFloatingView;
import com.quaviro.utils.Method;
import com.quaviro.utils.OverlayPermissionDetector;
import com.quaviro.wei.mark.standout.StandOutWindow;

public class LogcatViewer {

    /**
     * Closing every LogcatViewerFloatingView window before starting keeps one viewer on screen;
     * the new window gets id 0, and the filter is passed along as given, null included.
     */
    public static void showLogcatLoggerView(Context context, String filter){
        new OverlayPermissionDetector(context).setSuccessCallback(() -> {
            StandOutWindow.closeAll(context, LogcatViewerFloatingView.class);
            StandOutWindow.start(context, LogcatViewerFloatingView.class,
                    0, filter);
        })
                .request();

    }

    public static void closeLogcatLoggerView(Context context){
        StandOutWindow.closeAll(context, LogcatViewerFloatingView.class);
    }

    public static Method.Action resetAction;
    /**
     * Ten clicks, each within one second of the last, open the viewer with no filter. A pause
     * longer than a second puts the counter back to 10, so slow clicking never triggers it.
     */
    public static void attachViewForEggshell(View view){
        view.setOnClickListener(new View.OnClickListener() {
            String key = "developClick";
            Handler uiHandler = new Handler(Looper.getMainLooper());
            int developClickCount = 10;
            @Override
            public void onClick(View v) {
                developClickCount--;
                // Cancels the pending reset posted by the previous click, using the key string as
                // the token, so only the latest click's one-second timer can reset the counter.
                uiHandler.removeCallbacksAndMessages(key);
                uiHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        developClickCount = 10;
                    }
                }, key, SystemClock.uptimeMillis() + 1000);
                if(developClickCount == 0){
                    developClickCount = 10;
                    showLogcatLoggerView(view.getContext(), null);
                }
            }
        });
    }
}
