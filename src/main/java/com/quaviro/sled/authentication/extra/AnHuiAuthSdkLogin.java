/*
 * Connects the auth SDK to the app's custom SSO login. The SDK is initialized when the class
 * loads, and the login activity fills the static userId. processLogin then turns that id into an
 * encoded str_bill parameter for a token request in secvpn mode. login only switches the context
 * to the CUSTOM auth type and passes it to HttpRequestClient. userId must be set before
 * processLogin runs, because that is where the id is used.
 */
package com.quaviro.sled.authentication.extra;

import android.text.TextUtils;

import com.zenmerel.police.auth.sdk.AuthConfig;
import com.zenmerel.police.auth.sdk.AuthSDK;
import com.zenmerel.police.auth.sdk.AuthType;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.http.SsoService;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Base64Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnHuiAuthSdkLogin implements IAuthExtra {

    // Initializes the auth SDK once when this class is loaded
    static {
        // Password and gesture are the types given at init; the activity later passes its own
        // config with DEFAULT when it calls startAuth.
        List<AuthType> authTypes = new ArrayList<>();
        authTypes.add(AuthType.PWD);
        authTypes.add(AuthType.GESTURE);
        AuthConfig config = AuthConfig.builder()
                .setAuthMethodType(AuthConfig.AuthMethodType.AUTH_METHOD_DEFAULT)
                .setAuthTypes(authTypes)
                .setThemeColor(0xFFFFFF00);
        // BaseApplication.Instance is read when the class loads, so the application object must
        // already exist before anything touches this class.
        AuthSDK.init("YOUR_AUTH_SDK_APP_ID", BaseApplication.Instance, config);
    }

    /**
     * Written by AnHuiAuthSdkLoginActivity once the SDK reports a user, cleared before each new
     * attempt, and read by processLogin; null or empty means no user yet.
     */
    public static String userId = null;

    @Override
    public Class<?> getLoginActivityClass() {
        return AnHuiAuthSdkLoginActivity.class;
    }

    @Override
    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    @Override
    public Object processLogin(LoginContext loginContext) throws Throwable {
        // With no user id the session is logged out and the attempt fails, so processLogin only
        // builds a request when it has an identity.
        if(TextUtils.isEmpty(userId)){
            ModuleApiManager.getAuthApi().logout();
            throw new Exception("AnHuiAuthSdkLogin userId empty!");
        }
        String id = userId;
        Map<String, String> map = new HashMap<>();
        map.put("str_bill", Base64Util.ests(id));
        TokenModel model = SsoService.getTokenWithExtra(loginContext.getLoginMode(), "secvpn", map);
        return model;
    }
}
