/*
 * Stores per-user flags for three disk guides and a saved title for shared-link web pages. Every
 * call reopens the preferences file named "disk" plus the logged-in user id, so the values follow
 * the current account. The getters default to false and null when nothing is stored.
 */
package com.quaviro.sled.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

public class DiskSerializeUtil {

    private static final String DISK_FIRST_GUIDE = "disk_first_guide";
    private static final String DISK_FIRST_GUIDE2 = "disk_first_guide2";
    private static final String DISK_FIRST_GUIDE3 = "disk_first_guide3";
    private static final String DISK_SHARE_LINK_WEB_PAGE_TITLE = "disk_share_link_web_page_title";
    /**
     * These flags live in memory only. The accessors below read and write the preferences file,
     * not these fields.
     */
    public static boolean isShowGuide1 = false, isShowGuide2 = false, isShowGuide3 = false;

    private static SharedPreferences getSharedPreferences() {
        return BaseApplication.Instance.getSharedPreferences("disk"
                + ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
    }

    public static boolean getHasBeenShownDiskGuide() {
        return getSharedPreferences().getBoolean(DISK_FIRST_GUIDE, false);
    }

    public static void setHasBeenShownDiskGuide(boolean hasBeenShow) {
        // commit writes synchronously on the calling thread, as every setter in this class does.
        getSharedPreferences().edit().putBoolean(DISK_FIRST_GUIDE, hasBeenShow).commit();
    }

    public static boolean getHasBeenShownDiskGuide2() {
        return getSharedPreferences().getBoolean(DISK_FIRST_GUIDE2, false);
    }

    public static void setHasBeenShownDiskGuide2(boolean hasBeenShow) {
        getSharedPreferences().edit().putBoolean(DISK_FIRST_GUIDE2, hasBeenShow).commit();
    }

    public static boolean getHasBeenShownDiskGuide3() {
        return getSharedPreferences().getBoolean(DISK_FIRST_GUIDE3, false);
    }

    public static void setHasBeenShownDiskGuide3(boolean hasBeenShow) {
        getSharedPreferences().edit().putBoolean(DISK_FIRST_GUIDE3, hasBeenShow).commit();
    }

    public static void setDiskShareLinkWebPageTitle(String title) {
        // A null title removes the key, so the getter returns null again.
        getSharedPreferences().edit().putString(DISK_SHARE_LINK_WEB_PAGE_TITLE, title).commit();
    }

    public static String getDiskShareLinkWebPageTitle() {
        return getSharedPreferences().getString(DISK_SHARE_LINK_WEB_PAGE_TITLE, null);
    }
}
