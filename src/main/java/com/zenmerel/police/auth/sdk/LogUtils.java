package com.zenmerel.police.auth.sdk;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "AuthSDK";

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
