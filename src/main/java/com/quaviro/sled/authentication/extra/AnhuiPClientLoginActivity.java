/*
 * One-key login screen that starts the custom SSO login directly on a LoginThread when the button
 * is pressed, with no SDK step first. onResume can press the button itself in two cases. The first
 * is once after a launch from the system launcher, if the certificate client check passes. The
 * second is after a cancellation that asks for a retry. LoginThread callbacks report back to the
 * activity on the UI thread.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.CancelAndRetryLoginException;

import hsic.com.skfcertclient.SKFCertClientHandler;

public class AnhuiPClientLoginActivity extends OneKeyLoginActivity {

    protected boolean isFromSystemLauncher;
    protected boolean autoLogin = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFromSystemLauncher) {
            // Cleared before the attempt, so returning to the activity later does not trigger
            // another automatic login.
            isFromSystemLauncher = false;
            try {
                SKFCertClientHandler.getInstance().checkIsEnabled();
                loginView.performClick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // autoLogin is set by onCancel below; clearing it first makes each retry request produce
        // exactly one click.
        if (autoLogin) {
            autoLogin = false;
            loginView.performClick();
        }
    }

    @Override
    protected void handleLogin() {

        try {
            loading();
            new LoginThread(this, null, null, false, Credentials.LoginMode.manual) {

                @Override
                protected void onCancel(final Throwable e) {
                    super.onCancel(e);
                    runOnUiThread(() -> onLoginCancel(e));
                    // Only a cancel whose cause chain contains CancelAndRetryLoginException
                    // schedules a retry; any other cancel is just reported.
                    boolean isRetry = ExceptionUtil.getCause(e, CancelAndRetryLoginException.class) != null;
                    if(isRetry) {
                        autoLogin = true;
                    }
                }

                @Override
                protected void onError(Throwable e, final String msg) {
                    super.onError(e, msg);
                    runOnUiThread(() -> onLoginError(msg));
                }

                @Override
                protected void onSuccess(int size, final DUserModel userModel) {
                    super.onSuccess(size, userModel);
                    runOnUiThread(() -> onLoginSuccess(userModel));
                }

                @Override
                protected boolean ssoLogin() throws Exception {
                    // Null user name and password with the CUSTOM auth type, the same call
                    // AnHuiAuthSdkLoginActivity makes.
                    return HttpRequestClient.login(null, null, loginMode, ATCompileUtil.AuthType.CUSTOM, false);
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
            onLoginError(CustomException.formatMessage(e, e.getMessage()));
        }

    }
}
