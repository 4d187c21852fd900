/*
 * On the server's heartbeat reply, calls reset on the package the client returns from
 * getHeartbeatPackage; the received payload is never read.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.sled.tcp.send.SendPackage;
import com.quaviro.utils.LogPrint;

public class HeartbeatReceiptHandler extends BaseHandler {
    public HeartbeatReceiptHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        LogPrint.debug("TCP", "心跳包的回复");
        SendPackage pkg = client.getHeartbeatPackage();
        pkg.reset();
    }
}
