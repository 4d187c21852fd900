// Stand-in for KFingerprintManager's CompatUtils.
package com.jesusm.kfingerprintmanager.utils;

import android.os.Build;

public class CompatUtils {
    public boolean isMarshmallowOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
