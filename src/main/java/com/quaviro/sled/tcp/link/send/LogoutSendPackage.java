/*
 * Logout packet of type 0x07, flag 0x00, with no data content set here.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class LogoutSendPackage extends SendPackage {
    public LogoutSendPackage() {
        super((byte)0x07, (byte)0x00);
    }
}
