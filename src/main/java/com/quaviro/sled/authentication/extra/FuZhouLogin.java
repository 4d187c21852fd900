/*
 * Logs in to the SSO server with an identity read from the Koal secure-client handler, and also
 * fills the ISafeClient role with callbacks that do no work. The constructor starts binding that
 * service. processLogin then checks the bind, reads the identity, wraps it in CDACredentials and
 * calls SSOClient.login. login only tags the context as CUSTOM and hands it to HttpRequestClient.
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
import com.quaviro.sled.module.CancelAndRetryLoginException;
import com.quaviro.sled.util.Base64Util;

import java.util.HashMap;
import java.util.Map;

import koal.ssl.KoalClientHandler;

public class FuZhouLogin implements ISafeClient, IAuthExtra {
    /**
     * The same singleton handler is used by the constructor's bind and by processLogin's bind
     * check, so construction has to happen before processLogin.
     */
    protected KoalClientHandler koalClientHandler = KoalClientHandler.getInstance();

    public FuZhouLogin() {
        koalClientHandler.checkServiceBind();
    }

    public static String getErrorMsg(Throwable e) {
        return CustomException.formatMessage(e, DefaultUncaughtExceptionHandler.getStackMessage(e));
    }

    public Class<?> getLoginActivityClass() {
        return FuZhouLoginActivity.class;
    }

    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        // CUSTOM is set on the context before the token request; the boolean from
        // GetTokenWithoutLock is returned as is, and an AuthException passes up to the caller.
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    public Authentication processLogin(LoginContext loginContext) throws Throwable {
        try {
            // A failed bind check does not stop the login by itself. If tryStartProcess returns
            // true, the login is abandoned with CancelAndRetryLoginException, the cause that
            // FuZhouLoginActivity.onLoginCancel checks for before clicking login again on its next
            // resume. If it returns false, the code carries on and calls getIdentity anyway.
            koalClientHandler.checkServiceBindSuccess();
        } catch (Throwable e) {
            e.printStackTrace();
            if (koalClientHandler.tryStartProcess())
                throw new CancelAndRetryLoginException();
        }
        String carNumber = koalClientHandler.getIdentity();
        // A null or empty identity ends the login before any SSO client is built.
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
            // Nothing is checked here: a non-null listener is told at once that the client is
            // ready, with code 0 and no message.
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
            // Worked case: with loginMode manual the map holds five entries (openid.mode, str_bill
            // from Base64Util.ests, LoginMode=manual, and both openid.ex flags set to y). With
            // loginMode null, LoginMode is left out and four entries remain.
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
