/*
 * Builds a packet of type 0x14 with flag 0x00 and sets no data content of its own.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class CleanServerMsgSendPackage extends SendPackage {

    public CleanServerMsgSendPackage() {
        super((byte) 0x14, (byte) 0x00);
    }
}
