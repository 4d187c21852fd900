/*
 * Logs in with the device's identifiers. processLogin collects ids with getDeviceIds, wraps them
 * in CDACredentials and sends them to the SSO server at ATCompileUtil.SSO_URL, then returns the
 * Authentication. The id list is built once and cached in deviceIds. login only marks the context
 * as the CUSTOM auth type and passes it to HttpRequestClient.GetTokenWithoutLock.
 */
package com.quaviro.sled.authentication.extra;

import android.content.Context;
import android.telephony.TelephonyManager;

import bingo.sso.client.android.Authentication;
import bingo.sso.client.android.Credentials;
import bingo.sso.client.android.SSOClient;
import bingo.sso.client.android.SSOClientBuilder;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceIdLogin implements IAuthExtra {

    /**
     * Null until getDeviceIds first runs; after that, the same list is returned on every call.
     */
    protected List<String> deviceIds;

    public List<String> getDeviceIds() {
        if(deviceIds == null) {
            List<String> tmpDeviceIds = new ArrayList<>();
            TelephonyManager telephonyManager =
                    (TelephonyManager) BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
            // Makes one lookup per phone slot plus one with null, dropping repeats. With two slots
            // that all return the same value, the list ends as a single entry, e.g. [id]; with
            // zero slots, only the null lookup adds an entry.
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                String deviceId = getDeviceId(i);
                if(!tmpDeviceIds.contains(deviceId))
                    tmpDeviceIds.add(deviceId);
            }
            String deviceId = getDeviceId(null);
            if(!tmpDeviceIds.contains(deviceId))
                tmpDeviceIds.add(deviceId);
            deviceIds = tmpDeviceIds;
        }
        return deviceIds;
    }

    /**
     * Ignores the slot index and returns DeviceUniqueIdFactory.getAndroidIdCompat on every call.
     */
    public String getDeviceId(Integer i) {
        return DeviceUniqueIdFactory.getAndroidIdCompat();
    }

    @Override
    public Class<?> getLoginActivityClass() {
        return DeviceIdLoginActivity.class;
    }

    @Override
    public boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException {
        loginContext.setAuthType(ATCompileUtil.AuthType.CUSTOM);
        return HttpRequestClient.GetTokenWithoutLock(loginContext);
    }

    @Override
    public Authentication processLogin(LoginContext loginContext) throws Exception {
        SSOClientBuilder b = new SSOClientBuilder();
        b.setClientId("clientId").setClientSecret("clientSecret").setSsoBaseEndpoint(ATCompileUtil.SSO_URL);
        SSOClient authClient = b.build();
        Authentication auth = authClient.login(new CDACredentials(getDeviceIds()));
        return auth;
    }

    public class CDACredentials extends Credentials {
        protected List<String> deviceIds;
        public CDACredentials(List<String> deviceIds) {
            this.deviceIds = deviceIds;
        }

        @Override
        public Map<String, String> credentialsToMap() {
            Map<String, String> result = new HashMap<String, String>();
            result.put("openid.mode", "deviceId_setup");
            // Ids are joined with semicolons, e.g. [a, b] becomes "a;b", under mode
            // deviceId_setup. LoginMode is added only when set.
            result.put("deviceIds", ArrayUtil.join(deviceIds, ";"));
            if(loginMode != null)
                result.put("LoginMode", loginMode.name());
            result.put("openid.ex.get_service_ticket", "y");
            result.put("openid.ex.get_oauth_access_token", "y");

            return result;
        }
    }
}
