/*
 * Removes a global layout listener with removeOnGlobalLayoutListener on API 16 and above, and with
 * the older removeGlobalOnLayoutListener on API 15 and below, where the newer method does not
 * exist.
 */
package com.quaviro.sled.util;

import android.view.ViewTreeObserver;

import com.quaviro.sled.CMBaseApplication;

public class CompatibleUtil {
    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver, ViewTreeObserver.OnGlobalLayoutListener victim){
        if(CMBaseApplication.getSdkVersion() > 15)
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        else
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
    }

}
