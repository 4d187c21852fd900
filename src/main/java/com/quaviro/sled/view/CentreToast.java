package com.quaviro.sled.view;

import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;

/**
 * Shows a long toast in the middle of the screen using a custom layout.
 */
public class CentreToast {
    public static void showLong(final String text) {
        // Toasts have to be created on the main thread, so calls from other threads are posted to
        // the application's UI handler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            showToast(text);
        } else {
            BaseApplication.Instance.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
        }
    }

    private static void showToast(String text) {
        Toast toast = Toast.makeText(BaseApplication.Instance, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Inflating with a null parent is enough here because the toast becomes the view's host.
        View view = LayoutInflater.from(BaseApplication.Instance).inflate(R.layout.centre_toast_layout, null);
        TextView secretHintView = (TextView) view.findViewById(R.id.secret_description_view);
        secretHintView.setText(text);
        toast.setView(view);
        toast.show();
    }
}
