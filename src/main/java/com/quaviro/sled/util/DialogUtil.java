package com.quaviro.sled.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
    /** A notice with one button that closes it. */
    public static void showDialog(Context context, String title, String message, String buttonText) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }
}
