/*
 * Handles control messages that carry device-security commands, but only when the build enables
 * HAS_DEVICE_SECURITY. It parses a command and a target deviceId from the message JSON, and acts
 * only when that id matches the unique id generated for this device. Some commands become
 * action-only broadcasts that other components listen for. Because onProcess always returns true,
 * ProcessorBase.process never reaches the finish listener for this processor: every message passed
 * in counts as handled, control message or not.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemProcessor extends ProcessorBase {

    public SystemProcessor(Context context) {
        super(context);
    }

    @Override
    public boolean onProcess(DMessageModel bean) {
        // The base hook only returns false, so its result is discarded.
        super.onProcess(bean);

        // Both conditions must hold. Otherwise nothing is parsed, and the method still returns
        // true below.
        if(bean.getMsgType() == BaseMessageModel.MSG_TYPE_CTRL && ATCompileUtil.ATGlobal.HAS_DEVICE_SECURITY) {

                LogPrint.debug(bean.getContent());
                long currentTime = System.currentTimeMillis();

                try {
                    // params is a JSON string nested inside the outer object, so it is parsed
                    // again. A missing params, deviceId or cmd key throws JSONException, which is
                    // only printed.
                    JSONObject json = new JSONObject(bean.getContent());
                    JSONObject params = new JSONObject(json.getString("params"));

                    String deviceId = params.getString("deviceId");
                    LogPrint.debug("deviceId->" + deviceId);

                    String localDeviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(mContext);
                    // Commands addressed to any other device id are ignored entirely.
                    if (localDeviceId.equals(deviceId)) {

                        int cmd = json.getInt("cmd");
                        LogPrint.debug("cmd->" + cmd);
                        // Only codes 2, 3 and 4 send a broadcast, each with its own action. Every
                        // other code sends nothing.
                        switch (cmd) {
                            case 0://设备锁定
                                break;
                            case 1://设备解锁
                                break;
                            case 2://设备解绑
                                sendBroadcast("action_unbind_toast");
                                break;
                            case 3://禁止同步数据
                                sendBroadcast("action_forbid_load_toast");
                                break;
                            case 4://设备丢失模式
                                sendBroadcast("action_device_lost_toast");
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return true;
    }

    private boolean sendCMD(long currentTime){
        boolean cmd = false;
        if(currentTime - CommonStatic.first > 30 * 1000){
            cmd = true;
            CommonStatic.first = System.currentTimeMillis();
        }

        return cmd;
    }

    private void sendBroadcast(String action){
        // The intent carries only the action string, with no extras.
        Intent intent = new Intent(action);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    private void unbindDevice(){
        new Thread(){

            @Override
            public void run() {
                super.run();
                boolean result = HttpRequestClient.unbindDevice();
                if(result){
                    ModuleApiManager.getAuthApi().cancellation(mContext);
                }
            }
        }.start();
    }

    private void clearData(){
        new Thread(){

            @Override
            public void run() {
                super.run();
                ModuleApiManager.getSettingApi().clearData(mContext);
            }
        }.start();
    }

}
