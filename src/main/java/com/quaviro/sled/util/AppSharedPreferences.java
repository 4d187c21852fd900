/*
 * Opens the private "AppSharedPreferences" store lazily and keeps a launch counter for each app
 * version, plus welcome-screen start time, end time and image path. Every method opens the store
 * on first use, so any of them may be called first. Reads also copy the value into the matching
 * public static field. addCurVerCount sets isNewApp, and getCurVerCount sets isNewVersion, as side
 * effects that callers read afterwards.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.atcompile.BaseApplication;

import java.io.File;

public class AppSharedPreferences {

    protected static SharedPreferences appSp = null;
    public static boolean isNewApp = false;
    public static boolean isNewVersion = false;

    private static final String WEL_START_TIME_KEY = "WelStartTime";
    private static final String WEL_END_TIME_KEY = "WelEndTime";
    private static final String WEL_IMG_PATH_KEY = "WelImgPath";

    public static String mWelStartTime = null;
    public static String mWelEndTime = null;
    public static String mWelImgPath = null;

    /**
     * The path of the XML file that backs this store, built from the parent of the files
     * directory. addCurVerCount checks it to see whether this store has ever been written.
     */
    protected static final String spPath = BaseApplication.Instance.getFilesDir().getParent() + "/shared_prefs/AppSharedPreferences.xml";

    public static long getCurVerCount() {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // The key is the version code as text, so versionCode 42 reads key "42". A count of 0
        // means this version has not been counted yet, which makes isNewVersion true.
        long curVerCount = appSp.getLong(AppGlobal.versionCode + "", 0);
        isNewVersion = (curVerCount == 0);
        return curVerCount;
    }

    public static void addCurVerCount() {
        // This check runs before the commit below, so it is true only when nothing has been
        // written to this store before this call.
        isNewApp = !new File(spPath).exists();
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // The count is read through getCurVerCount, which also refreshes isNewVersion. On the
        // first launch of a version, 0 is read, isNewVersion becomes true and 1 is stored.
        appSp.edit().putLong(AppGlobal.versionCode + "", getCurVerCount() + 1).commit();

    }

    public static String getWelStartTime() {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        // The value is null when it was never set, and mWelStartTime then becomes null as well.
        // The other two getters follow the same pattern.
        mWelStartTime = appSp.getString(WEL_START_TIME_KEY, null);
        return mWelStartTime;
    }

    public static void setWelStartTime(String value) {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        appSp.edit().putString(WEL_START_TIME_KEY, value).commit();
    }

    public static String getWelEndTime() {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        mWelEndTime = appSp.getString(WEL_END_TIME_KEY, null);
        return mWelEndTime;
    }

    public static void setWelEndTime(String value) {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        appSp.edit().putString(WEL_END_TIME_KEY, value).commit();

    }

    public static String getWelImgPath() {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        mWelImgPath = appSp.getString(WEL_IMG_PATH_KEY, null);
        return mWelImgPath;
    }

    public static void setWelImgPath(String value) {
        if (appSp == null)
            appSp = BaseApplication.Instance.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
        appSp.edit().putString(WEL_IMG_PATH_KEY, value).commit();

    }
}
