package com.torvotec.snooper.utils;

import android.widget.TextView;

public class UIUtils {

    /**
     * The color is given as a resource id, not an ARGB value; it is resolved through the
     * view's own resources.
     */
    public static void setTextColor(TextView textView, int colorResId) {
        textView.setTextColor(textView.getResources().getColor(colorResId));
    }
}
