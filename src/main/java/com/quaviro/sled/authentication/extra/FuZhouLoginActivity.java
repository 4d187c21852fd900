/*
 * One-key login screen that can press its own login button. It does so once after a launch from
 * the system launcher if the SKF client is enabled, and again on the next resume after a cancel
 * caused by CancelAndRetryLoginException.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;

import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.module.CancelAndRetryLoginException;

import hsic.com.skfcertclient.SKFCertClientHandler;

public class FuZhouLoginActivity extends OneKeyLoginActivity {
    protected boolean autoLogin = false;
    protected boolean isFromSystemLauncher;
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first, so the launcher-triggered click happens once per creation
        // even if checkIsEnabled throws.
        if (isFromSystemLauncher) {
            isFromSystemLauncher = false;
            try {
                SKFCertClientHandler.getInstance().checkIsEnabled();
                loginView.performClick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // autoLogin is set by onLoginCancel below; clearing it before the click stops a loop on
        // later resumes.
        if (autoLogin) {
            autoLogin = false;
            loginView.performClick();
        }
    }

    @Override
    protected void onLoginCancel(Throwable throwable) {
        super.onLoginCancel(throwable);
        boolean isRetry = ExceptionUtil.getCause(throwable, CancelAndRetryLoginException.class) != null;
        if (isRetry) {
            autoLogin = true;
        }
    }
}
