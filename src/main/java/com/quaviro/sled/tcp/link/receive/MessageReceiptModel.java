package com.quaviro.sled.tcp.link.receive;

/**
 * The server's send receipt for a message (command 13): type (0 recipient not registered, 1 sent,
 * 2 read receipt sent, 3 cancel sent), whether a recipient is online, a message, the msg id, the
 * success flag, the server time and an error code.
 */
public class MessageReceiptModel {
    public int type;
    public boolean online;
    public String content;
    public String msgId;
    public boolean success;
    public long time;
    protected String errorCode;

    public int getType() {
        return type;
    }

    public boolean isOnline() {
        return online;
    }

    public String getContent() {
        return content;
    }

    public String getMsgId() {
        return msgId;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getTime() {
        return time;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
