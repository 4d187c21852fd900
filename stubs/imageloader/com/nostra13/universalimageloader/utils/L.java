// Stand-in for Universal Image Loader's log helper L (com.nostra13.universalimageloader.utils).
package com.nostra13.universalimageloader.utils;

import android.util.Log;

public final class L {
    private static final String TAG = "ImageLoader";

    private L() {
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, args.length > 0 ? String.format(message, args) : message);
    }
}
