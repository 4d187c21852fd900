/*
 * Produces a device id that stays the same once stored, checking a static cache first, then
 * private preferences, then falling back to the ANDROID_ID setting or a random UUID.
 */
package com.quaviro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUniqueIdFactory {
    static String uniqueId;

    protected static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("DeviceUniqueId", Context.MODE_PRIVATE);
    }

    /**
     * Return a unique device id.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        SharedPreferences sp = getSharedPreferences(context);
        uniqueId = sp.getString("id", null);
        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }

        uniqueId = getAndroidId(context);
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
        }

        // commit writes synchronously, so the chosen id is on disk before it is returned, and
        // later lookups read it back instead of generating a new UUID.
        sp.edit().putString("id", uniqueId).commit();
        return uniqueId;
    }

    /**
     * Return the Settings.Secure android id of the device.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
