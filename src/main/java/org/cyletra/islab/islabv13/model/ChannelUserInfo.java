package org.cyletra.islab.islabv13.model;

/** The user a channel session is opened for, as bytes: code, openId ("id@from") and platform. */
public class ChannelUserInfo {
    public byte[] code;
    public byte[] openId;
    public byte[] from;

    public ChannelUserInfo(byte[] code, byte[] openId, byte[] from) {
        this.code = code;
        this.openId = openId;
        this.from = from;
    }

    public boolean isNull() {
        return code == null || openId == null || from == null;
    }
}
