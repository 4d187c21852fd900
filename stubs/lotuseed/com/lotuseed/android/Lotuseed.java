// Stand-in for the Lotuseed analytics SDK: no analytics service; page views are logged (tag "LotuseedStandIn").
package com.lotuseed.android;

import android.content.Context;
import android.util.Log;

public class Lotuseed {
    private static final String TAG = "LotuseedStandIn";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName() + (debugMode ? " (debug)" : ""));
    }

    public static void onPageViewBegin(String page) {
        Log.i(TAG, "page view " + page);
    }
}
