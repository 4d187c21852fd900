package com.quaviro.push.flyme;

/**
 * The Meizu push keys from the app settings (ATApp.SYSTEM_PUSH, type flyme).
 */
public class FlymePushManager {
    protected static String APP_ID = null;
    protected static String APP_KEY = null;

    public static void setting(String appId, String appKey) {
        APP_ID = appId;
        APP_KEY = appKey;
    }
}
