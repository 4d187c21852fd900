package com.torvotec.snooper.utils;

import android.widget.TextView;

public class UIUtils {

    /**
     * The color argument is a color resource id, not an ARGB value; it is resolved through the
     * view's own resources.
     */
    public static void setTextColor(TextView textView, int color) {
        textView.setTextColor(textView.getResources().getColor(color));
    }
}
