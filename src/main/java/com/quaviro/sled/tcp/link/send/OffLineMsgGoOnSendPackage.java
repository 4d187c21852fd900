/*
 * Requests offline messages starting from a send time, 100 per page, as a type 0x66 packet. Its
 * single data content is built once in the constructor.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.DataContent;
import com.quaviro.sled.tcp.send.SendPackage;

import org.json.JSONException;
import org.json.JSONObject;

public class OffLineMsgGoOnSendPackage extends SendPackage {

    public OffLineMsgGoOnSendPackage(long startSendTime) throws JSONException {
        super((byte) 0x66, (byte) 0x00);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("startSendTime", startSendTime);
        jsonObject.put("pageSize", 100);

        DataContent dataContent = new DataContent(jsonObject.toString().getBytes());
        dataContents = new DataContent[]{dataContent};
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
