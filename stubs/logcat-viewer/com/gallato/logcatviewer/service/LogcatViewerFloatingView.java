// Stand-in for LogcatViewer's LogcatViewerFloatingView: a floating window that follows the app's
// logcat output (only the tag given as the window's parameter, if any); a tap on it clears it.
package com.gallato.logcatviewer.service;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import wei.mark.standout.StandOutWindow;

public class LogcatViewerFloatingView extends StandOutWindow {
    private static final int MAX_CHARS = 20000;
    private Process logcat;

    @Override
    protected View createView(int id, String filter) {
        ScrollView scroll = new ScrollView(this);
        TextView text = new TextView(this);
        text.setTextColor(Color.GREEN);
        text.setBackgroundColor(Color.argb(200, 0, 0, 0));
        text.setTextSize(10);
        text.setOnClickListener(v -> text.setText(""));
        scroll.addView(text);
        scroll.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 3);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                logcat = Runtime.getRuntime().exec(filter == null
                        ? new String[]{"logcat", "-v", "brief"} : new String[]{"logcat", "-v", "brief", "-s", filter});
                BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    String l = line;
                    main.post(() -> {
                        text.append(l + "\n");
                        if (text.length() > MAX_CHARS) text.setText(text.getText().subSequence(text.length() - MAX_CHARS / 2, text.length()));
                        scroll.fullScroll(View.FOCUS_DOWN);
                    });
                }
            } catch (Exception e) {
                main.post(() -> text.append(e + "\n"));
            }
        }, "logcat-viewer").start();
        return scroll;
    }

    @Override
    public void onDestroy() {
        if (logcat != null) logcat.destroy();
        super.onDestroy();
    }
}
