/*
 * Base login screen with no input: it hides the entry fields, enables the button, and logs in
 * through whatever IAuthExtra AuthExtraHolder holds. handleLogin starts a LoginThread in manual
 * mode and posts each result back to the activity on the UI thread.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;
import android.view.View;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.model.DUserModel;

public class OneKeyLoginActivity extends LoginActivity {
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The text fields are hidden but filled with fixed non-empty text; ssoLogin below reads
        // neither of them.
        loginEditTextBgLayout.setVisibility(View.GONE);
        loginTextView.setText("统一登录");
        loginView.setEnabled(true);
        userNameView.setText("A");
        passWordView.setText("A");
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout id is always replaced, so whichever layout LoginActivity asks for,
        // this screen inflates one_key_login_activity.
        layoutResID = R.layout.one_key_login_activity;
        super.setContentView(layoutResID);
    }

    @Override
    protected void handleLogin() {
        try {
            loading();
            new LoginThread(
                    OneKeyLoginActivity.this,
                    null, null, false, Credentials.LoginMode.manual) {
                @Override
                protected void onCancel(final Throwable exception) {
                    super.onCancel(exception);
                    // runOnUiThread posts each result to the main thread, so the activity handlers
                    // can touch views whatever thread LoginThread calls back on.
                    runOnUiThread(() -> OneKeyLoginActivity.this.onLoginCancel(exception));
                }

                @Override
                protected void onError(Throwable exception, final String message) {
                    super.onError(exception, message);
                    runOnUiThread(() -> OneKeyLoginActivity.this.onLoginError(message));
                }

                @Override
                protected void onSuccess(int state, final DUserModel user) {
                    super.onSuccess(state, user);
                    runOnUiThread(() -> OneKeyLoginActivity.this.onLoginSuccess(user));
                }

                @Override
                protected boolean ssoLogin() throws Exception {
                    LoginContext loginContext = new LoginContext();
                    // The context carries only the login mode, with no user name or password; the
                    // IAuthExtra has to find the identity itself.
                    loginContext.setLoginMode(this.loginMode);
                    return AuthExtraHolder.getInstance().getAuthExtra().login(loginContext);
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // Errors thrown while starting the login are formatted and shown; the thread's own
            // failures come through onError instead.
            onLoginError(CustomException.formatMessage(e, e.getMessage()));
        }
    }
}
