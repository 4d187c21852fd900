/*
 * One-key login screen that, after a launch from the system launcher, checks the SKF client and
 * runs the card validator. From the validator's callback it presses login, but only when no
 * upgrade is pending and no login is already loading.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;

import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.Method;
import com.nq.mdm.ThirdCardsValidator;

import hsic.com.skfcertclient.SKFCertClientHandler;

public class SKFCertClientLoginActivity extends OneKeyLoginActivity {
    protected boolean isFromSystemLauncher;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFromSystemLauncher) {
            // The flag is cleared before the checks, so auto-login is tried at most once per
            // creation even if checkIsEnabled throws and skips the validator.
            isFromSystemLauncher = false;
            try {
                SKFCertClientHandler.getInstance().checkIsEnabled();
                ThirdCardsValidator.getInstance().validator(new Method.Action() {
                    @Override
                    public void invoke() {
                        AppUpgradeManager.UpgradeInfo remoteInfo = AppUpgradeManager.getRemoteUpgradeInfo();
                        // Example: remote info null means proceed. Remote info equal to the local
                        // info also means proceed. Any differing remote info means an upgrade is
                        // pending, and the auto-login is skipped.
                        if (remoteInfo != null && !remoteInfo.equals(AppUpgradeManager.getLocalUpgradeInfo())) {
                            return;
                        }
                        // LoginActivity.isLoading guards against starting a second login while one
                        // is in progress.
                        if (!LoginActivity.isLoading) {
                            loginView.performClick();
                        }
                    }
                });
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
