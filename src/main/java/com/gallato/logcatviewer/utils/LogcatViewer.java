/*
 * Opens and closes a floating StandOut window that shows LogcatViewerFloatingView, and can arm any
 * view so that ten quick clicks open that window. The click listener keeps its own countdown. A
 * main-thread Handler message resets the countdown whenever clicks stop for a second.
 */
package com.gallato.logcatviewer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.gallato.logcatviewer.service.LogcatViewerFloatingView;

import wei.mark.standout.StandOutWindow;

public class LogcatViewer {
    public static void showLogcatLoggerView(Context context) {

        // Any open instances are closed before the window with id 0 is shown again.
        StandOutWindow.closeAll(context, LogcatViewerFloatingView.class);
        StandOutWindow.show(context, LogcatViewerFloatingView.class, 0);


    }

    public static void closeLogcatLoggerView(Context context) {
        StandOutWindow.closeAll(context, LogcatViewerFloatingView.class);
    }

    public static void attachViewForEggshell(final View view) {
        //开发者模式触发
        view.setOnClickListener(new View.OnClickListener() {
            // Counts down once per click, and opening the window happens when it reaches 0.
            int developClickCount = 10;
            String key = "developClick";
            Handler uiHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onClick(View v) {
                developClickCount--;
                // Each click cancels the pending reset tagged with key and schedules a new one
                // 1000 ms later, so the ten clicks must each follow the previous within a second.
                // For example, nine quick clicks followed by a 1.5 s pause leave the count back at
                // 10.
                uiHandler.removeCallbacksAndMessages(key);
                uiHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        developClickCount = 10;
                    }
                }, key, SystemClock.uptimeMillis() + 1000);

                if (developClickCount == 0) {
                    // Restored so that another ten clicks can reopen the window.
                    developClickCount = 10;
                    showLogcatLoggerView(view.getContext());
                }
            }
        });
    }
}
