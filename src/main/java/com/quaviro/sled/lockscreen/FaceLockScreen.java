/*
 * Face lock option: its enabled state comes from the setting API, and its lock screen is a
 * dedicated activity rather than a fragment hosted in the shared lock activity.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.FaceLockScreenActivity;
import com.quaviro.sled.module.ModuleApiManager;

public class FaceLockScreen implements ILockScreen {

    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableFaceLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context context, boolean canBack) {
        // Unlike the gesture, fingerprint and WiiAuth face variants, no FLAG_ACTIVITY_NEW_TASK is
        // added here.
        Intent intent = new Intent(context, FaceLockScreenActivity.class);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    @Override
    public boolean isOpened() {
        // True only when the exact foreground activity class matches, so subclasses do not count.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(FaceLockScreenActivity.class);
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {

    }

    @Override
    public boolean toggleEnable() {
        return false;
    }
}
