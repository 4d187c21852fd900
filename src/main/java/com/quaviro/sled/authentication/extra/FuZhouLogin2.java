/*
 * Logs in to the SSO server with an identity taken from SKFCertClientHandler.getIdentification.
 * The identity goes into CDACredentials for SSOClient.login. Unlike the Koal-based variant, there
 * is no bind check and no retry path, so any failure from the handler propagates straight out of
 * processLogin. The ISafeClient methods are no-ops, except checkEnable, which reports ready
 * immediately.
 */
package com.quaviro.sled.authentication.extra;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.sled.SafeClient.ISafeClient;
import com.quaviro.sled.SafeClient.ISafeClientCheckListener;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.DefaultUncaughtExceptionHandler;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.util.Base64Util;

import hsic.com.skfcertclient.SKFCertClientHandler;

import java.util.HashMap;
import java.util.Map;

public class FuZhouLogin2 implements ISafeClient, IAuthExtra {
    /**
     * The singleton is fetched when the object is created and is read only in processLogin.
     */
    protected SKFCertClientHandler skfCertClientHandler = SKFCertClientHandler.getInstance();

    public static String getErrorMsg(Throwable e) {
        return CustomException.formatMessage(e, DefaultUncaughtExceptionHandler.getStackMessage(e));
    }

    public Class<?> getLoginActivityClass() {
        return FuZhouLoginActivity.class;
    }

    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        // Marks the context as CUSTOM before the token request and returns that request's result
        // unchanged.
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    public Authentication processLogin(LoginContext loginContext) throws Throwable {
        String carNumber = skfCertClientHandler.getIdentification();
        // An empty or null identification throws CustomException, so no SSO request is made.
        if (TextUtils.isEmpty(carNumber))
            throw new CustomException("carNumber empty!");
        SSOClientBuilder builder = new SSOClientBuilder();
        builder.setClientId("clientId")
               .setClientSecret("clientSecret")
               .setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
        SSOClient ssoClient = builder.build();
        Authentication authentication = ssoClient.login(new CDACredentials(carNumber));
        return authentication;
    }

    @Override
    public String getHomePage() throws RemoteException {
        return null;
    }

    @Override
    public void startSafeClient(int classNetwork, String packageName) throws RemoteException {}

    @Override
    public void checkEnable(int classNetwork, String packageName, ISafeClientCheckListener listener) throws RemoteException {
        if (listener != null) {
            // Reports ready with code 0 and no message without checking anything, and only when a
            // listener is supplied.
            listener.onReady(true, 0, null);
        }
    }

    @Override
    public void registerReceiver() throws RemoteException {}

    @Override
    public void unregisterReceiver() throws RemoteException {}

    @Override
    public void Logout() throws RemoteException {}

    @Override
    public IBinder asBinder() {
        return null;
    }

    public class CDACredentials extends Credentials {
        protected String cardNumber;

        public CDACredentials(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        @Override
        public Map<String, String> credentialsToMap() {
            // str_bill holds the card number after Base64Util.ests. LoginMode is added only when
            // the inherited loginMode is set, e.g. "manual" for Credentials.LoginMode.manual.
            Map<String, String> result = new HashMap<>();
            result.put("openid.mode", "secvpn_setup");
            result.put("str_bill", Base64Util.ests(cardNumber));
            if (this.loginMode != null) {
                result.put("LoginMode", this.loginMode.name());
            }
            result.put("openid.ex.get_service_ticket", "y");
            result.put("openid.ex.get_oauth_access_token", "y");
            return result;
        }
    }
}
