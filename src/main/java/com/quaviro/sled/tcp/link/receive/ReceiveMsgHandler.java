/*
 * Turns an incoming message package into a BaseMessageModel through the client's JSON parser and
 * passes it to receiveMessage.
 */
package com.quaviro.sled.tcp.link.receive;

import android.text.TextUtils;

import com.quaviro.sled.model.BaseMessageModel;
import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.utils.LogPrint;

public class ReceiveMsgHandler extends BaseHandler {
    public ReceiveMsgHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "收到新消息");
        String str = new String(pkg.getDataContents()[0].getData());
        // An empty first data block is skipped without parsing, so nothing is delivered.
        if (!TextUtils.isEmpty(str)) {
            BaseMessageModel msg = client.parseJsonToMessage(str);
            LogPrint.debug("TCP", msg);
            client.receiveMessage(msg);
        }
    }
}
