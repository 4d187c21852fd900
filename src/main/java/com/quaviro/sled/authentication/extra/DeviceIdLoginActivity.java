/*
 * One-key login screen that presses its own login button on resume when it was opened from the
 * system launcher.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;

public class DeviceIdLoginActivity extends OneKeyLoginActivity {

    protected boolean isFromSystemLauncher;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is never cleared here, so every resume without a login in progress clicks
        // again.
        if(isFromSystemLauncher && !isLoading) {
            loginView.performClick();
        }
    }
}
