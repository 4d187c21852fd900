/*
 * Base for handlers of one received TCP package: the constructor stores the client and the
 * package, and handle then reads the package and calls back into the client.
 */
package com.quaviro.sled.tcp.link.receive;

import com.quaviro.sled.tcp.link.MessageClient;
import com.quaviro.sled.tcp.receive.ReceivePackage;

public abstract class BaseHandler {
    protected MessageClient client;
    protected ReceivePackage pkg;
    public BaseHandler(MessageClient client, ReceivePackage pkg){
        this.client = client;
        this.pkg = pkg;
    }
    public abstract void handle() throws Exception;
}
