/*
 * Quoted-reply message content. It holds the reply's own text and msg_type, plus the id,
 * description, sender id and sender name of the quoted message. It round-trips as a JSON object of
 * the @Expose fields under their snake_case keys, through GsonFill and the expose-only Gson.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * 引用回复
 */

public class ReplyMessageContent extends MessageContent{
    @Expose
    @SerializedName("reply_msg_id")
    protected String replyMsgId;

    @Expose
    @SerializedName("reply_desc")
    protected String replyDesc;

    @Expose
    @SerializedName("reply_from_id")
    protected String replyFromId;

    @Expose
    @SerializedName("reply_from_name")
    protected String replyFromName;

    /**
     * Type of this reply's own content. It is stored and serialized, but getBrief does not consult
     * it.
     */
    @Expose
    @SerializedName("msg_type")
    protected int msgType;

    @Expose
    @SerializedName("content")
    protected String content;

    public void parseContentString(String content) {
        // Fills the existing instance instead of creating a new one, so fields absent from the
        // string keep their current values.
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    /**
     * This is the only constructor, so every instance is built with a message entity.
     */
    public ReplyMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }



    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        // Returns the reply text as it is, whatever msgType holds.
        return this.content;
    }

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public String getReplyDesc() {
        return replyDesc;
    }

    public void setReplyDesc(String replyDesc) {
        this.replyDesc = replyDesc;
    }

    public String getReplyFromId() {
        return replyFromId;
    }

    public void setReplyFromId(String replyFromId) {
        this.replyFromId = replyFromId;
    }

    public String getReplyFromName() {
        return replyFromName;
    }

    public void setReplyFromName(String replyFromName) {
        this.replyFromName = replyFromName;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
