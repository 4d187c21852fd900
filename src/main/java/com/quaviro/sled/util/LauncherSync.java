package com.quaviro.sled.util;

import android.text.TextUtils;

import com.quaviro.sled.http.GuideBusiness;
import com.quaviro.sled.model.GuideImgModule;

/**
 * Fetches the launch image that the welcome screen may show, with the period it is valid for.
 * Blocks on the network, so it runs off the main thread.
 */
public class LauncherSync {

    /**
     * Without force, an image that is already stored is kept.
     */
    public static void syncLauncherImage(boolean force) {
        if (!force && !TextUtils.isEmpty(AppSharedPreferences.getWelImgPath()))
            return;
        GuideImgModule guide = new GuideBusiness().getGuide();
        if (guide == null)
            return;
        AppSharedPreferences.setWelStartTime(guide.getStartTime());
        AppSharedPreferences.setWelEndTime(guide.getEndTime());
        AppSharedPreferences.setWelImgPath(guide.getImgPath());
    }
}
