/*
 * Gesture lock option: it reads its enabled flag from the setting API and opens the shared normal
 * lock activity, passing the gesture fragment class as an extra.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.fragment.LockScreenFragment;
import com.quaviro.sled.module.ModuleApiManager;

public class GestureLockScreen implements ILockScreen {

    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableGestureLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context context, boolean canBack) {
        Intent intent = new Intent(context, LockScreenActivityNormal.class);
        intent.putExtra("class", LockScreenFragment.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("canBack", canBack);
        return intent;
    }

    @Override
    public boolean isOpened() {
        // Only the host activity class is checked, so this also reports true while the fingerprint
        // or WiiAuth face lock screen is showing, since they use the same activity.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {

    }

    @Override
    public boolean toggleEnable() {
        return false;
    }
}
