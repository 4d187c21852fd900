/*
 * Builds the socket verification packet (type 0x0B) once, in the constructor. Its JSON body holds
 * the device identity, the app version tag and the access token. It also carries the force and
 * first-login flags, protocol version 1.0, OS details and the accept language. The packet does not
 * wait for a callback.
 */
package com.quaviro.sled.tcp.link.send;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;

import org.json.JSONObject;

public class SocketVerifySendPackage extends SendPackage {
    public SocketVerifySendPackage(String userId, String accessToken, String DeviceToken, String deviceOs, String deviceOsVersion, boolean isForce, boolean isFirstLogin, String acceptLanguage)  throws Exception {
        super((byte) 0x0B, (byte) 0x00);
        String imeiId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
        // Construction fails outright when no device unique id can be produced, because that id
        // fills DeviceUID and is the DeviceToken fallback.
        if (TextUtils.isEmpty(imeiId))
            throw new Exception("imeiId empty!");

        String version = ATCompileUtil.TAG;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("DeviceName", "android");
        // A missing device token falls back to the device id.
        jsonObject.put("DeviceToken", TextUtils.isEmpty(DeviceToken) ? imeiId : DeviceToken);
        jsonObject.put("DeviceUID", imeiId);
        jsonObject.put("Version", version);
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("Force", isForce);
        jsonObject.put("isFirstLogin", isFirstLogin);
        jsonObject.put("protocolVersion", 1.0);
        jsonObject.put("deviceOs", deviceOs);
        jsonObject.put("deviceOsVersion", deviceOsVersion);
        jsonObject.put("acceptLanguage", acceptLanguage);

        if (ATCompileUtil.LOG_PRINT_ENABLED) {
            // the access token is kept out of the log
            JSONObject logJson = new JSONObject(jsonObject.toString());
            logJson.remove("AccessToken");
            LogPrint.debug("TCP", "SocketVerifyPackage -> " + logJson.toString());
        }
        DataContent dataContent = new DataContent(jsonObject.toString().getBytes());
        dataContents = new DataContent[]{dataContent};
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
