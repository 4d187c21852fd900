/*
 * Signals the client that the server has finished sending offline messages by calling
 * receiveOffLineMsgEnd; the payload is not read.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.utils.LogPrint;

public class ReceiveOffLineMsgEndHandler extends BaseHandler {
    public ReceiveOffLineMsgEndHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "接收离线消息完成");
        client.receiveOffLineMsgEnd();
    }
}
