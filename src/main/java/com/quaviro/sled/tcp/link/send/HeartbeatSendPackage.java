/*
 * Heartbeat packet of type 0x06 that retries without limit and uses the configured heartbeat
 * interval as its retry interval.
 */
package com.quaviro.sled.tcp.link.send;

import com.quaviro.sled.tcp.send.SendPackage;

public class HeartbeatSendPackage extends SendPackage {
    public HeartbeatSendPackage(long sendHeartbeatInterval) {
        super((byte) 0x06, (byte) 0x00);
        this.sendHeartbeatInterval = sendHeartbeatInterval;
        setTryInterval(this.sendHeartbeatInterval);
        setMaxTryCount(Integer.MAX_VALUE);
    }

    protected long sendHeartbeatInterval;

    @Override
    public void reset() throws Exception {
        this.state = State.Sending;
        setTryCount(0);
        setMaxTryCount(Integer.MAX_VALUE);
        setTryInterval(sendHeartbeatInterval);
    }

    @Override
    protected void fail() {
        super.fail();
    }
}
