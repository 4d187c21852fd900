package com.zenmerel.police.auth.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class AuthUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Whether an app with this package is installed. */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
