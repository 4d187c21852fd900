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

    /** dip as pixels, rounded when round is 1, cut off when 0. */
    public static int dip2px(Context context, float dip, int round) {
        float px = dip * getDisplayMetrics(context).density;
        return round == 0 ? (int) px : Math.round(px);
    }

    public static int dip2px(float dip) {
        return dip2px(null, dip);
    }

    /** px as density-independent pixels, rounded when round is 1, cut off when 0. */
    public static int px2dip(Context context, float px, int round) {
        float dip = px / getDisplayMetrics(context).density;
        return round == 0 ? (int) dip : Math.round(dip);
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
