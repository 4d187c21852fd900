/*
 * Logs in to SSO using the user ID from the SecVpn handler's TF info. processLogin first asks the
 * handler whether it is enabled, fails with the handler's own error text if not, then sends the ID
 * in CDACredentials to SSOClient.login. Only the IAuthExtra role is filled here; there are no
 * ISafeClient callbacks, and SecVpnLoginActivity is the screen.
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
import com.quaviro.sled.util.Base64Util;
import com.quaviro.sled.util.OObject;

import java.util.HashMap;
import java.util.Map;

import sec.vpn.SecVpnHandler;

public class SecVpnLogin implements IAuthExtra {
    @Override
    public Class<?> getLoginActivityClass() {
        return SecVpnLoginActivity.class;
    }

    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        // CUSTOM auth is set on the context before the token request, whose result is returned
        // unchanged.
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    public Authentication processLogin(LoginContext loginContext) throws Exception {
        SecVpnHandler secVpnHandler = SecVpnHandler.getInstance(BaseApplication.Instance);
        // checkIsEnabled reports its reason through this holder, so the thrown CustomException
        // carries the handler's message, not a fixed one.
        OObject<String> errorMsg = new OObject<>();
        if (!secVpnHandler.checkIsEnabled(errorMsg)) {
            throw new CustomException(errorMsg.get());
        }
        // An empty or null user ID from the TF info stops the login before the SSO client is
        // built.
        String carNumber = secVpnHandler.getTfInfo().getUserID();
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

    public class CDACredentials extends Credentials {
        protected String cardNumber;

        public CDACredentials(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        @Override
        public Map<String, String> credentialsToMap() {
            // str_bill carries the card number after Base64Util.ests. LoginMode is added by its
            // enum name only when loginMode is set, so the map has four or five entries.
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
