/*
 * Serializable holder with only getters and setters for a hint string tied to a message id, a
 * talk-with id and name, and a save time.
 */
package com.quaviro.sled.model;

import java.io.Serializable;

public class ChatMsgHintModel implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after the class is rebuilt, as
     * long as the fields stay compatible; changing it stops old data from being read.
     */
    private static final long serialVersionUID = 4213582184569150235L;

    protected long saveTime;

    protected String talkWithId;

    protected String talkWithName;

    protected String msgId;

    protected String hint;

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
