/*
 * Certificate-based login that also serves as the app's registered secure client. The constructor
 * registers this object with SafeClientManager and starts binding the Koal service. checkEnable
 * runs the card validator and, for application type 3, makes sure the Koal service is started.
 * processLogin checks the SKF client, reads its identification, and logs in to SSO with
 * CDACredentials.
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
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.exception.DefaultUncaughtExceptionHandler;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.util.Base64Util;
import com.quaviro.utils.LogPrint;
import com.nq.mdm.ThirdCardsValidator;

import hsic.com.skfcertclient.SKFCertClientHandler;

import java.util.HashMap;
import java.util.Map;

import koal.ssl.KoalClientHandler;

public class SKFCertClientLogin implements ISafeClient, IAuthExtra {
    /**
     * Two singleton handlers are used: the SKF one supplies identity, and the Koal one manages the
     * secure-client service.
     */
    protected SKFCertClientHandler skfCertClientHandler = SKFCertClientHandler.getInstance();
    protected KoalClientHandler koalClientHandler = KoalClientHandler.getInstance();

    public SKFCertClientLogin() {
        // Registration happens in the constructor, so creating an instance replaces whatever
        // ISafeClient SafeClientManager held before.
        SafeClientManager.setSafeClient(this);
        koalClientHandler.checkServiceBind();
    }

    public static String getErrorMsg(Throwable e) {
        return CustomException.formatMessage(e, DefaultUncaughtExceptionHandler.getStackMessage(e));
    }

    public Class<?> getLoginActivityClass() {
        return SKFCertClientLoginActivity.class;
    }

    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    public Authentication processLogin(LoginContext loginContext) throws Throwable {
        // The enabled check runs first; whatever it throws leaves processLogin, so no identity is
        // read.
        skfCertClientHandler.checkIsEnabled();
        String carNumber = skfCertClientHandler.getIdentification();
        // Null or empty identification aborts with CustomException before any SSO client is built.
        if (TextUtils.isEmpty(carNumber)) throw new CustomException("carNumber empty!");

        SSOClientBuilder builder = new SSOClientBuilder();
        builder.setClientId("clientId")
                .setClientSecret("clientSecret")
                .setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
        SSOClient ssoClient = builder.build();
        // The client is built fresh on each call, with fixed client credentials and
        // ATCompileUtil.SSO_URL as its base endpoint.
        Authentication authentication = ssoClient.login(new CDACredentials(carNumber));
        return authentication;
    }

    @Override
    public String getHomePage() throws RemoteException {
        return null;
    }

    @Override
    public void startSafeClient(int classNetwork, String packageName) throws RemoteException {
    }

    @Override
    public void checkEnable(int classNetwork, String packageName, ISafeClientCheckListener listener) throws RemoteException {
        // The validator and the bind check run for every application type, before the
        // type-specific start below.
        ThirdCardsValidator.getInstance().validator();
        koalClientHandler.checkServiceBind();
        LogPrint.debug("检查安全客户端状态，应用类型：" + classNetwork);
        // Only this application type needs the secure client service running
        if (classNetwork == 3) {
            try {
                // Failures to query or start the service are logged and swallowed, so checkEnable
                // carries on to report readiness.
                if (!koalClientHandler.isStartedService()) {
                    LogPrint.debug("检测到安全客户端未启动，尝试start");
                    koalClientHandler.startService();
                } else {
                    LogPrint.debug("安全客户端已启动");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            // The listener hears ready with code 0 and no message even if starting the service
            // failed above.
            listener.onReady(true, 0, null);
        }
    }

    @Override
    public void registerReceiver() throws RemoteException {
    }

    @Override
    public void unregisterReceiver() throws RemoteException {
    }

    @Override
    public void Logout() throws RemoteException {
    }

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
            // Example: with loginMode manual the map has openid.mode=secvpn_setup, str_bill from
            // Base64Util.ests(cardNumber), LoginMode=manual, and both openid.ex flags set to y.
            // With no loginMode, LoginMode is omitted.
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
