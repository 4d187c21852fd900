/*
 * Requests a token from UaacApi on every resume. When the request succeeds and
 * LoginActivity.isLoading is false, it clicks the login view to start the one-key login. The token
 * itself is not used here, and errors are only logged.
 */
package com.quaviro.sled.authentication.extra;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.utils.LogPrint;
import com.xdja.uaac.api.TokenCallback;
import com.xdja.uaac.api.UaacApi;

public class UaacLoginActivity extends OneKeyLoginActivity {

    @Override
    protected void onResume() {
        super.onResume();
        LogPrint.debug("UaacApi_getToken","UaacLoginActivity_onResume");
        UaacApi.getToken(BaseApplication.Instance, new TokenCallback() {
            @Override
            public void onSuccess(String token, boolean isSafeClientConnected) {
                LogPrint.debug("统一认证回调：onSuccess" + "\tisSafeClientConnected:" + isSafeClientConnected);
                if(!LoginActivity.isLoading){
                    loginView.performClick();
                }
            }

            @Override
            public void onError(String errorMsg) {
                LogPrint.debug("统一认证回调：onError->s" + errorMsg);
            }
        });
    }

}
