/*
 * Reacts to the server's logout confirmation by calling the client's onLogoutSuccess; the package
 * payload is ignored.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

public class LogoutSuccessHandler extends BaseHandler{

    public LogoutSuccessHandler(MessageClient client, ReceivePackage pkg) {
        super(client, pkg);
    }

    @Override
    public void handle() throws Exception {
        client.onLogoutSuccess();
    }
}
