/*
 * Reacts to a token-expired packet by refreshing the client's token and then re-running socket
 * verification, in that order.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;
import com.quaviro.utils.LogPrint;

public class TokenInvalidHandler extends BaseHandler {

    public TokenInvalidHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle()  throws Exception {
        LogPrint.debug("TCP", "token过期");
        // A failure in either call is printed and swallowed rather than passed to the caller.
        try {
            client.updateToken();
            client.socketVerify();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
