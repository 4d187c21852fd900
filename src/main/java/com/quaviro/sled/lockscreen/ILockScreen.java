/*
 * Contract shared by the lock types that LockScreenProvider chooses between and launches.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

public interface ILockScreen {

    boolean isEnabled();

    Intent createLockScreenActivityIntent(Context context, boolean canBack);

    boolean isOpened();

    void tryShowDialogOnForcedToEnable(Context context);

    boolean toggleEnable();
}
