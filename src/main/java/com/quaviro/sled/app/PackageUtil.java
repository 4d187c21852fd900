package com.quaviro.sled.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Native apps on the device.
 */
public class PackageUtil {

    /**
     * Whether the package of that name is installed.
     */
    public static boolean isExistsApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
