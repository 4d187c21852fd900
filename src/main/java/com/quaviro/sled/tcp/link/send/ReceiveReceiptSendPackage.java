/*
 * Acknowledges receipt of a message by sending its id as the body of a type 0x0D packet, without
 * waiting for a callback.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class ReceiveReceiptSendPackage extends SendPackage {
    public ReceiveReceiptSendPackage(String msgId) {
        super((byte) 0x0D, (byte) 0x00, msgId);
    }

    @Override
    public boolean waitCallback() {
        return false;
    }
}
