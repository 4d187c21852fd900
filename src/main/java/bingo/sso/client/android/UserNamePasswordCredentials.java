/*
 * Username and password credentials, extended with optional request flags, free-form extra
 * parameters and device identifiers. credentialsToMap layers these into one map: extra parameters
 * first, then the fixed fields, flags, login mode, an iccid entry and five device-id entries, each
 * overwriting any earlier entry with the same key. Device data is read through
 * BaseApplication.Instance, so that instance must exist before credentialsToMap runs.
 */
package bingo.sso.client.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quaviro.sled.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class UserNamePasswordCredentials extends Credentials
{
    protected String username;
    protected String password;
    protected boolean getAppSpecifiedSecret = false;
    protected boolean getServiceTicket = false;
    protected boolean getOauthAccessToken = false;
    /**
     * Created on first use by getParameters; setParameters can replace it with the caller's own
     * map, which setParameter then changes in place.
     */
    protected Map<String, String> parameters;

    public UserNamePasswordCredentials(String username, String password)
    {
        this.username = username;
        this.password = password;
    }

    public UserNamePasswordCredentials markGetAppSpecifiedSecret(boolean getAppSpecifiedSecret)
    {
        this.getAppSpecifiedSecret = getAppSpecifiedSecret;
        return this;
    }

    public UserNamePasswordCredentials markGetServiceTicket(boolean getServiceTicket)
    {
        this.getServiceTicket = getServiceTicket;
        return this;
    }

    public UserNamePasswordCredentials markGetOauthAccessToken(boolean getOauthAccessToken)
    {
        this.getOauthAccessToken = getOauthAccessToken;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so a chain keeps access to this class's mark
     * methods.
     */
    @Override
    public UserNamePasswordCredentials markLoginMode(LoginMode loginMode)
    {
        super.markLoginMode(loginMode);
        return this;
    }

    public String getParameter(String key)
    {
        return this.getParameters().get(key);
    }

    public void setParameter(String key, String value)
    {
        this.getParameters().put(key, value);
    }

    public Map<String, String> getParameters()
    {
        if (this.parameters == null)
            this.parameters = new HashMap<String, String>();
        return this.parameters;
    }

    public void setParameters(Map<String, String> parameters)
    {
        this.parameters = parameters;
    }

    @Override
    public Map<String, String> credentialsToMap()
    {
        Map<String, String> result = new HashMap<String, String>();
        // Parameters go in first so the fixed keys below win on a clash; for example, a parameter
        // password=x is replaced by the real password.
        result.putAll(this.getParameters());
        result.put("credential_type", "password");
        result.put("username", this.username);
        result.put("password", this.password);
        if (this.getAppSpecifiedSecret)
            result.put(Constants.OPENID_EX_GET_SPEC_SECRET, "y");
        if (this.getServiceTicket)
            result.put(Constants.OPENID_EX_GET_SERVICE_TICKET, "y");
        if (this.getOauthAccessToken)
            result.put(Constants.OPENID_EX_GET_OAUTH_ACCESS_TOKEN, "y");
        // Sends the enum name, auto or manual; the key is left out when no mode was set.
        if(loginMode != null)
            result.put("LoginMode", loginMode.name());
        result.put("iccid", getIccid());

        HashMap<String, String> map = getDeviceIdMap();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }



    public String getIccid()
    {
        // On API levels above 28 the SIM serial is not read; the secure ANDROID_ID is returned
        // under the same iccid key.
        if(android.os.Build.VERSION.SDK_INT > 28) {
            return Settings.Secure.getString(BaseApplication.Instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        try
        {
            TelephonyManager tm = (TelephonyManager) BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
            String iccid = tm.getSimSerialNumber();
            return iccid;
        }
        catch (Throwable th)
        {
            // Any failure, including a SecurityException or a null TelephonyManager, is printed
            // and an empty string is returned.
            th.printStackTrace();
        }

        return "";
    }

    /**
     * Returns up to five entries keyed by phone type. Above API 28 all five hold the same
     * ANDROID_ID. Otherwise each comes from TelephonyManager.getDeviceId. If a call throws, the
     * entries already added stay and the rest are missing, so the map may be partial or empty.
     */
    public HashMap<String, String> getDeviceIdMap(){
        HashMap<String, String> deviceIdMap = new HashMap<String, String>();
        if(android.os.Build.VERSION.SDK_INT > 28) {
            String deviceId = Settings.Secure.getString(BaseApplication.Instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceIdMap.put("defaultDeviceId", deviceId);
            deviceIdMap.put("noneDeviceId", deviceId);
            deviceIdMap.put("gsmDeviceId", deviceId);
            deviceIdMap.put("cdmaDeviceId", deviceId);
            deviceIdMap.put("sipDeviceId", deviceId);
            return deviceIdMap;
        }
        try {
            TelephonyManager tm = (TelephonyManager)BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
            deviceIdMap.put("defaultDeviceId", tm.getDeviceId());
            deviceIdMap.put("noneDeviceId", tm.getDeviceId(TelephonyManager.PHONE_TYPE_NONE));
            deviceIdMap.put("gsmDeviceId", tm.getDeviceId(TelephonyManager.PHONE_TYPE_GSM));
            deviceIdMap.put("cdmaDeviceId", tm.getDeviceId(TelephonyManager.PHONE_TYPE_CDMA));
            deviceIdMap.put("sipDeviceId", tm.getDeviceId(TelephonyManager.PHONE_TYPE_SIP));
        } catch (Throwable th){
            th.printStackTrace();
        }
        return deviceIdMap;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }
}
