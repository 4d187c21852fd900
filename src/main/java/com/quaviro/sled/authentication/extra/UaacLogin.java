/*
 * Adapts a token-based unified login to the app's extra-auth hook. login marks the context as
 * custom auth and delegates to HttpRequestClient.GetTokenWithoutLock. processLogin asks UaacApi
 * for a token and blocks the calling thread up to five seconds for the callback. If an error
 * message came back it throws a CustomException; otherwise it wraps the token in CDACredentials
 * and passes it to an SSOClient built for ATCompileUtil.SSO_URL, returning its Authentication.
 */
package com.quaviro.sled.authentication.extra;

import android.text.TextUtils;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.xdja.uaac.api.TokenCallback;
import com.xdja.uaac.api.UaacApi;

import java.util.HashMap;
import java.util.Map;

public class UaacLogin implements IAuthExtra {


    @Override
    public Class<?> getLoginActivityClass() {
        return UaacLoginActivity.class;
    }

    @Override
    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    @Override
    public Authentication processLogin(final LoginContext loginContext) throws Exception {
        // Single-value holders let the anonymous callback hand its results back, and uaacToken
        // also serves as the lock and wait monitor.
        final OObject<Boolean> isProcessed = new OObject<>(false);
        final OObject<String> uaacToken = new OObject<>();
        final OObject<String> errorMsgObj = new OObject<>();

        LogPrint.debug("UaacApi_getToken","customLogin");
        UaacApi.getToken(BaseApplication.Instance, new TokenCallback() {
            @Override
            public void onSuccess(String token, boolean isSafeClientConnected) {
                synchronized (uaacToken) {
                    uaacToken.set(token);
                    isProcessed.set(true);
                    uaacToken.notifyAll();
                }
            }

            @Override
            public void onError(String errorMsg) {
                errorMsgObj.set(errorMsg);
                synchronized (uaacToken) {
                    isProcessed.set(true);
                    uaacToken.notifyAll();
                }
            }
        });
        // Checking isProcessed under the same lock the callbacks take means a callback that
        // already ran is not waited for; wait releases the lock and returns on notifyAll or after
        // 5000 ms.
        synchronized (uaacToken) {
            if (!isProcessed.get()) {
                uaacToken.wait(5000);
            }
        }

        // Only a non-empty error message aborts here; if no callback arrived within the timeout,
        // the message is empty and the token is still null when it reaches CDACredentials.
        if (!TextUtils.isEmpty(errorMsgObj.get())) {
            throw new CustomException("统一认证失败：" + errorMsgObj.get());
        }

        SSOClientBuilder builder = new SSOClientBuilder();
        builder.setClientId("clientId")
                .setClientSecret("clientSecret")
                .setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
        SSOClient ssoClient = builder.build();
        Authentication authentication = ssoClient.login(new CDACredentials(uaacToken.get()));
        return authentication;
    }



    /**
     * 凭证
     */
    public class CDACredentials extends Credentials {

        /**
         * Holds the string passed in, which processLogin supplies as the token; it is sent under
         * the str_bill key.
         */
        protected String cardNumber;

        public CDACredentials(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        @Override
        public Map<String, String> credentialsToMap() {
            Map<String, String> result = new HashMap<>();
            result.put("openid.mode", "uaas_setup");
            result.put("str_bill", cardNumber);

            // loginMode comes from Credentials, and its enum name is added only when it is set.
            if (loginMode != null) {
                result.put("LoginMode", loginMode.name());
            }

            // 获取服务ticket
            result.put("openid.ex.get_service_ticket", "y");
            // 获取oauth
            result.put("openid.ex.get_oauth_access_token", "y");
            return result;
        }

    }
}
