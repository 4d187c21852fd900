/*
 * Runs when the server accepts the session. It applies the PC-online state and clock offset from
 * the optional JSON payload, calls serverOk, and clears the first-login mark for the current user.
 * If a loginFlag is stored for that user, it reports the login to the HTTP endpoint on a
 * background thread. A static one-permit semaphore shared by every instance lets only one such
 * report run at a time.
 */
package com.quaviro.sled.tcp.link.receive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class ServerOkHandler extends BaseHandler {
    /**
     * Acquired on the handling thread and released in the worker's finally, so a second handle
     * with a stored flag blocks until the earlier report ends.
     */
    protected static Semaphore lock = new Semaphore(1);
    public ServerOkHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        // A package without data blocks skips the PC-online and clock updates but still reaches
        // serverOk.
        if (pkg.getDataCount() > 0) {
            String json = new String(pkg.getDataContents()[0].getData());
            LogPrint.debug("TCP", "ServerOk:" + json);
            JSONObject obj = new JSONObject(json);
            // isPcOnline is required: if the payload lacks it, getBoolean throws and serverOk is
            // never reached.
            boolean isPcOnline = obj.getBoolean("isPcOnline");
            long serverTime = JsonUtil.getLong(obj, "serverTime", Long.valueOf(System.currentTimeMillis()));
            client.setPcOnline(isPcOnline);
            // The offset is server time minus local time, so serverTime 1,000,500 against a local
            // 1,000,000 gives 500 ms; with no serverTime the default is the current time, giving
            // about 0.
            client.setServerTimeDistance(serverTime - System.currentTimeMillis());
        }
        client.serverOk();

        MessageClient.setFirstLogin(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false);

        // Preferences are kept per user in a file named LoginFlag_ plus the user id.
        SharedPreferences sp = CMBaseApplication.Instance.getSharedPreferences("LoginFlag_"+ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), Context.MODE_PRIVATE);
        if(sp.contains("loginFlag")) {
            final String loginFlag = sp.getString("loginFlag", null);
            if(!TextUtils.isEmpty(loginFlag)) {
                try {
                    lock.acquireUninterruptibly();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            //通知服务端登录成功，成功后清除 loginFlag
                            try {
                                String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
                                String deviceType = DeviceUniqueIdFactory.getPhoneModel();
                                String url = "odata/loginSuccessNotification?$format=json";
                                JSONObject params = new JSONObject();
                                params.put("deviceId", deviceId);
                                params.put("deviceType", deviceType);
                                params.put("loginFlag", loginFlag);
                                JSONObject d = HttpRequestClient.doRequest(url, HttpRequest.HttpType.POST, params, null);
                                JSONObject resultObject = new JSONObject(d.getString("loginSuccessNotification"));
                                DataResult<String> dataResult = new DataResult<>();
                                dataResult.init(resultObject);
                                if(!dataResult.isS()){
                                    throw new CustomException(dataResult.getM());
                                }
                                // The flag is removed only after the endpoint reports success; any
                                // failure keeps it, so the next ServerOk sends the report again.
                                sp.edit().remove("loginFlag").commit();
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                // Released in finally so that a failed request does not leave
                                // later handlers blocked on acquire.
                                ServerOkHandler.lock.release();
                            }
                        }
                    }.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
