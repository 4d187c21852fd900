package com.quaviro.sled.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Conversions between density-independent units and pixels, and the display's size. The forms without a
 * context use the system's display metrics.
 */
public class UnitConverter {
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context == null ? Resources.getSystem().getDisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    /** value in the given TypedValue unit (COMPLEX_UNIT_DIP, COMPLEX_UNIT_SP, ...) as pixels. */
    public static float applyDimension(Context context, int unit, float value) {
        return TypedValue.applyDimension(unit, value, getDisplayMetrics(context));
    }

    public static int dip2px(Context context, float dip) {
        return Math.round(dip * getDisplayMetrics(context).density);
    }

    public static int dip2px(float dip) {
        return dip2px(null, dip);
    }

    /** px as density-independent pixels, rounded, and at least min. */
    public static int px2dip(Context context, float px, int min) {
        return Math.max(Math.round(px / getDisplayMetrics(context).density), min);
    }

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** Height of the status bar in pixels, 0 where the system names none. */
    public static int getStatuBarHeight(Context context) {
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
