/*
 * Logs in by card number. processLogin reads the id from PService, builds an SSO client for
 * ATCompileUtil.SSO_URL and submits CDACredentials, then returns the SSO Authentication. login
 * only marks the context as the CUSTOM auth type and hands it to
 * HttpRequestClient.GetTokenWithoutLock. getLoginActivityClass names the one-key screen that
 * starts the flow.
 */
package com.quaviro.sled.authentication.extra;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.util.Base64Util;
import com.dalrobex.pclient.PService;

import java.util.HashMap;
import java.util.Map;

public class AnhuiPClientLogin implements IAuthExtra {
    @Override
    public Class<?> getLoginActivityClass() {
        return AnhuiPClientLoginActivity.class;
    }

    @Override
    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    @Override
    public Authentication processLogin(LoginContext loginContext) throws Throwable {
        PService ps = new PService(BaseApplication.Instance);
        ps.getPoliceName();
        ps.getUserAccount();
        // Of the PService values read here, only the one from getSFZ is used below, where it is
        // passed to CDACredentials as the card number.
        String UserId = ps.getSFZ();
        ps.getZZJGDm();
        ps.getZZJGName();
        ps.getCimServer2();
        ps.getCimServer3();
        String id = UserId;

        SSOClientBuilder b = new SSOClientBuilder();
        b.setClientId("clientId").setClientSecret("clientSecret").setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
        SSOClient authClient = b.build();
        Authentication auth = authClient.login(new CDACredentials(id));
        return auth;
    }

    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing login
     * object.
     */
    public class CDACredentials extends Credentials {
        public CDACredentials(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        protected String cardNumber;

        @Override
        public Map<String, String> credentialsToMap() {
            Map<String, String> result = new HashMap<String, String>();
            result.put("openid.mode", "secvpn_setup");
            result.put("str_bill", Base64Util.ests(cardNumber));
            if(loginMode != null)
                result.put("LoginMode", loginMode.name());
            result.put("openid.ex.get_service_ticket", "y");
            result.put("openid.ex.get_oauth_access_token", "y");

            return result;
        }
    }
}
