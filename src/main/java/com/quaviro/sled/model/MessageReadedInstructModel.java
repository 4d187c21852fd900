/*
 * Persists, through ActiveAndroid, one pending "messages read" instruction per row in the
 * MessageReadedInstruct table. The static queries act as a send queue. listForSend picks rows
 * whose isSended column is 0. getByMsgId and find each locate a single row. sended deletes the row
 * for a msgId instead of setting its flag. Each @Column name ties a field to a table column, and
 * the defalut values give column defaults for talkWithType, lastSendTime, isSended and cmd.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

/**
 * 消息已读指令
 */
@Table(name = "MessageReadedInstruct")
public class MessageReadedInstructModel extends Model {
    /**
     * Lookup key for getByMsgId and therefore for sended; a row saved without it cannot be found
     * or removed through those methods.
     */
    @Column(name = "msgId")
    @Key
    protected String msgId;//指令消息ID
    @Column(name = "talkWithId")
    protected String talkWithId;//会话对象ID
    @Column(name = "talkWithType", defalut = "1")
    protected int talkWithType;//会话对象类型
    @Column(name = "type")
    protected int type = BaseMessageModel.MSG_TYPE_READED;//类型是本地定义的，跟指令消息对应
    @Column(name = "lastSendTime", defalut = "0")
    protected long lastSendTime;//最后一次发送时间
    /**
     * listForSend filters on this column being 0, so only rows saved with false are returned for
     * sending.
     */
    @Column(name = "isSended", defalut = "0")
    protected boolean isSended;//是否已经发送
    @Column(name = "msgSendToId")
    protected String msgSendToId;//已读指令发给id
    @Column(name = "msgSendToName")
    protected String msgSendToName;//已读指令发给名称
    @Column(name = "msgSendToCompany")
    protected String msgSendToCompany;//已读指令发给公司
    @Column(name = "msgSendToType")
    protected int msgSendToType;//已读指令发给类型
    @Column(name = "clientReadTime")
    protected Date clientReadTime;//客户端最后已读时间
    @Column(name = "cmd", defalut = "0")
    protected int cmd;
    @Column(name = "readMsgIds")
    protected String readMsgIds;
    @Column(name = "readMsgTypes")
    protected String readMsgTypes;

    /**
     * Returns all unsent rows at once, in no order set by this query; rows removed by sended no
     * longer appear at all.
     */
    public static List<MessageReadedInstructModel> listForSend() {
        return new Select().from(MessageReadedInstructModel.class).where("isSended=0").execute();
    }

    /**
     * executeSingle yields null when no row has this msgId; if several share it, only one is
     * returned.
     */
    public static MessageReadedInstructModel getByMsgId(String msgId) {
        return new Select().from(MessageReadedInstructModel.class).where("msgId=?", msgId).executeSingle();
    }

    /**
     * A delivered instruct is deleted outright rather than flagged; an unknown msgId is silently
     * ignored because of the null check.
     */
    public static void sended(String msgId) {
        MessageReadedInstructModel instructModel = getByMsgId(msgId);
        if(instructModel != null)
            instructModel.delete();
    }

    /**
     * Matches on both conversation type and id, so the same talkWithId under another type is a
     * different conversation; returns null when none exists.
     */
    public static MessageReadedInstructModel find(int talkWithType, String talkWithId) {
        return new Select().from(MessageReadedInstructModel.class).where("talkWithType=? and talkWithId=?", talkWithType, talkWithId).executeSingle();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(long lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public boolean isSended() {
        return isSended;
    }

    /**
     * Changes the in-memory flag only; listForSend sees it after the model is saved again.
     */
    public void setIsSended(boolean isSended) {
        this.isSended = isSended;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getReadMsgIds() {
        return readMsgIds;
    }

    public void setReadMsgIds(String readMsgIds) {
        this.readMsgIds = readMsgIds;
    }

    public String getReadMsgTypes() {
        return readMsgTypes;
    }

    public void setReadMsgTypes(String readMsgTypes) {
        this.readMsgTypes = readMsgTypes;
    }

    public String getMsgSendToId() {
        return msgSendToId;
    }

    public void setMsgSendToId(String msgSendToId) {
        this.msgSendToId = msgSendToId;
    }

    public String getMsgSendToName() {
        return msgSendToName;
    }

    public void setMsgSendToName(String msgSendToName) {
        this.msgSendToName = msgSendToName;
    }

    public int getMsgSendToType() {
        return msgSendToType;
    }

    public void setMsgSendToType(int msgSendToType) {
        this.msgSendToType = msgSendToType;
    }

    public String getMsgSendToCompany() {
        return msgSendToCompany;
    }

    public void setMsgSendToCompany(String msgSendToCompany) {
        this.msgSendToCompany = msgSendToCompany;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getClientReadTime() {
        return clientReadTime;
    }

    public void setClientReadTime(Date clientReadTime) {
        this.clientReadTime = clientReadTime;
    }
}
