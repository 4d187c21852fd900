package com.quaviro.push.emui;

/**
 * Huawei push takes its keys from the app's manifest, so there is nothing to set.
 */
public class EmuiPushManager {

    public static void setting() {
    }
}
