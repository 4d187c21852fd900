package org.cyletra.islab.islabv13.model;

/** The channel handshake's request to the key server (data) and the key that checks its answer (macKey). */
public class ChannelInfo {
    public byte[] data;
    public byte[] macKey;

    public ChannelInfo(byte[] data, byte[] macKey) {
        this.data = data;
        this.macKey = macKey;
    }
}
