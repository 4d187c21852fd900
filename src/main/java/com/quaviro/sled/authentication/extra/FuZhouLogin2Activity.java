/*
 * Login screen where the user name is filled in from the SKF certificate client and cannot be
 * edited. The password still comes from the password field. handleLogin runs a LoginThread whose
 * ssoLogin builds a LoginContext from both fields and delegates to the IAuthExtra held by
 * AuthExtraHolder. The thread's cancel, error and success callbacks are forwarded straight to this
 * activity's handlers.
 */
package com.quaviro.sled.authentication.extra;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.ExceptionUtil;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.CancelAndRetryLoginException;

import hsic.com.skfcertclient.SKFCertClientHandler;

public class FuZhouLogin2Activity extends LoginActivity {
    protected boolean autoLogin = false;
    protected boolean isFromSystemLauncher;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        isFromSystemLauncher = getIntent().getBooleanExtra("isFromSystemLauncher", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disabling, removing focusability and clearing the key listener together stop the user
        // from typing in or selecting the user-name field; its text is set only by code below.
        userNameView.setEnabled(false);
        userNameView.setFocusable(false);
        userNameView.setKeyListener(null);
        delView.setVisibility(View.GONE);
        userNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change hides the delete view, but as INVISIBLE so it still keeps its
                // space in the layout.
                delView.setVisibility(View.INVISIBLE);
            }
        });
        String identification = null;
        // If checkIsEnabled or getIdentification throws, the error is only logged and
        // identification stays null, so setText below leaves the field empty.
        try {
            SKFCertClientHandler.getInstance().checkIsEnabled();
            identification = SKFCertClientHandler.getInstance().getIdentification();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        userNameView.setText(identification);
    }

    @Override
    protected void onLoginCancel(Throwable e) {
        super.onLoginCancel(e);
        boolean isRetry = ExceptionUtil.getCause(e, CancelAndRetryLoginException.class) != null;
        if (isRetry)
            autoLogin = true;
    }

    @Override
    protected void handleLogin() {
        try {
            loading();
            // The LoginThread is given manual login mode; that mode becomes this.loginMode, which
            // ssoLogin copies into the context.
            new LoginThread(
                    FuZhouLogin2Activity.this,
                    null, null, false, Credentials.LoginMode.manual) {
                @Override
                protected void onCancel(Throwable exception) {
                    super.onCancel(exception);
                    // These callbacks call the activity directly, without runOnUiThread, unlike
                    // OneKeyLoginActivity.
                    FuZhouLogin2Activity.this.onLoginCancel(exception);
                }

                @Override
                protected void onError(Throwable exception, String message) {
                    super.onError(exception, message);
                    FuZhouLogin2Activity.this.onLoginError(message);
                }

                @Override
                protected void onSuccess(int state, DUserModel user) {
                    super.onSuccess(state, user);
                    FuZhouLogin2Activity.this.onLoginSuccess(user);
                }

                @Override
                protected boolean ssoLogin() throws Exception {
                    LoginContext loginContext = new LoginContext();
                    // The password comes from the editable field and the user name from the
                    // certificate identity shown above.
                    loginContext.setPassword(passWordView.getText().toString());
                    loginContext.setUsername(userNameView.getText().toString());
                    loginContext.setLoginMode(this.loginMode);
                    return AuthExtraHolder.getInstance().getAuthExtra().login(loginContext);
                }
            }.start();
        } catch (Throwable e) {
            e.printStackTrace();
            // Covers failures while showing the loading state or starting the thread; the message
            // is formatted and shown through onLoginError.
            onLoginError(CustomException.formatMessage(e, e.getMessage()));
        }
    }
}
