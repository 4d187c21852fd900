/*
 * Handles an incoming single-device packet. It reads the first data content as a JSON text and
 * takes the device and time fields from it. It parses the time with the shared date format and
 * sends both in a local broadcast intent for listeners inside the app.
 */
package com.quaviro.sled.tcp.link.receive;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import java.util.Date;

import org.json.JSONObject;

public class SingleDeviceHandler extends BaseHandler {
    public SingleDeviceHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        String json = new String(pkg.getDataContents()[0].getData());

        // An empty payload is skipped without any broadcast. A non-empty payload that is not valid
        // JSON, or whose time does not fit the format, throws out of handle.
        if (!TextUtils.isEmpty(json)) {
            LogPrint.debug("TCP", UITools.getLocaleTextResource(R.string.single_device) + json);

            JSONObject jsonObject = new JSONObject(json);
            String device = JsonUtil.getString(jsonObject, "device");
            String sTime = JsonUtil.getString(jsonObject, "time");

            Date time = AppGlobal.sdf1.parse(sTime);

            Intent intent = new Intent(CommonStatic.ACTION_SINGLE_DEVICE);
            intent.putExtra("device", device);
            intent.putExtra("time", time);
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }
}
