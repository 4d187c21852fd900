/*
 * Tells the client that more offline messages are still to come by calling
 * receiveOffLineMsgSection; the payload is not read.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.utils.LogPrint;

public class ReceiveOffLineMsgSectionHandler extends BaseHandler {
    public ReceiveOffLineMsgSectionHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "离线消息未结束");
        client.receiveOffLineMsgSection();
    }
}
