package com.quaviro.sled.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quaviro.sled.atcompile.BaseApplication;

/**
 * The app's device id and model, on top of the stored unique id of com.quaviro.utils.
 */
public class DeviceUniqueIdFactory extends com.quaviro.utils.DeviceUniqueIdFactory {

    /** The id this install sends as deviceId; it stays the same across launches. */
    public static String generateDeviceUniqueId(Context context) {
        return getDeviceId(context);
    }

    public static String getAndroidId() {
        return getAndroidId(BaseApplication.Instance);
    }

    /**
     * The phone's IMEI where the system still gives it out (API 28 and lower, with the phone
     * permission), else the ANDROID_ID.
     */
    public static String getAndroidIdCompat() {
        if (Build.VERSION.SDK_INT <= 28) {
            try {
                TelephonyManager tm = (TelephonyManager) BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (imei != null && imei.length() > 0)
                    return imei;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return getAndroidId();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }
}
