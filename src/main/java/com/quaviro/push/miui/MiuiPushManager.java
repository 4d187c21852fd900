package com.quaviro.push.miui;

/**
 * The Xiaomi push keys from the app settings (ATApp.SYSTEM_PUSH, type miui).
 */
public class MiuiPushManager {
    protected static String APP_ID = null;
    protected static String APP_KEY = null;

    public static void setting(String appId, String appKey) {
        APP_ID = appId;
        APP_KEY = appKey;
    }
}
