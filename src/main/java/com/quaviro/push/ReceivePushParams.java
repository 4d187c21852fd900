package com.quaviro.push;

/**
 * The message a push notification stands for: its id and its sender and receiver.
 */
public class ReceivePushParams {
    protected String msgId;
    protected String fromCompany;
    protected String fromId;
    protected String fromName;
    protected int fromType;
    protected String toCompany;
    protected String toId;
    protected String toName;
    protected int toType;

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getFromCompany() { return fromCompany; }
    public void setFromCompany(String fromCompany) { this.fromCompany = fromCompany; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public int getFromType() { return fromType; }
    public void setFromType(int fromType) { this.fromType = fromType; }
    public String getToCompany() { return toCompany; }
    public void setToCompany(String toCompany) { this.toCompany = toCompany; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getToName() { return toName; }
    public void setToName(String toName) { this.toName = toName; }
    public int getToType() { return toType; }
    public void setToType(int toType) { this.toType = toType; }
}
