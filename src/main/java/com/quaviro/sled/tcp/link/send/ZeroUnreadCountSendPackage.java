/*
 * Packet of type 0x68, flag 0, built with a null data content.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class ZeroUnreadCountSendPackage extends SendPackage {
    public ZeroUnreadCountSendPackage() {
        super((byte) 0x68, (byte) 0, null);
    }
}
