/*
 * Handles a read notice from the server. The JSON in the first data block supplies toType, toId
 * and lastSendTime. The message center is then told to mark that target's messages as read up to
 * lastSendTime. Finally, an ACTION_MESSAGE_READED local broadcast carrying toType and toId lets
 * other components react.
 */
package com.quaviro.sled.tcp.link.receive;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

/**
 * 消息已读
 */
public class MessageReadedHandler extends BaseHandler {
    public MessageReadedHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", UITools.getLocaleTextResource(R.string.message_has_read));
        String str = new String(pkg.getDataContents()[0].getData());
        JSONObject jsonObject = new JSONObject(str);
        int toType = JsonUtil.getInteger(jsonObject, "toType");
        String toId = JsonUtil.getString(jsonObject, "toId");
        long lastSendTime = JsonUtil.getLong(jsonObject, "lastSendTime");
        ModuleApiManager.getMsgCenterApi().setTargetTalkWithIdMessageReadedWithTime(toId, lastSendTime);
        Intent intent = new Intent(CommonStatic.ACTION_MESSAGE_READED);
        intent.putExtra("toType", toType);
        intent.putExtra("toId", toId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
