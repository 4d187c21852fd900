/*
 * Red packet message content that round-trips as a JSON object holding only the @Expose fields.
 * parseContentString fills this instance from the string, and toContentString writes it back. A
 * field without @Expose is neither read nor written.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * 红包的消息实体
 */

public class RedPacketMessageContent extends MessageContent {
    /**
     * Stored under the JSON key action_param, while the other fields use their Java names as keys.
     */
    @Expose
    @SerializedName("action_param")
    protected String actionParam;

    /**
     * 文字_别人给我
     */
    @Expose
    protected String comments;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments){
        this.comments = comments;
    }

    @Expose
    protected String packetImg;

    public String getPacketImg() {
        return packetImg;
    }

    public void setPacketImg(String packetImg) {
        this.packetImg = packetImg;
    }

    @Expose
    protected String brief;

    public void setBrief(String brief){
        this.brief = brief;
    }

    public String getActionParam() {
        return actionParam;
    }

    public void setActionParam(String actionParam) {
        this.actionParam = actionParam;
    }

    public RedPacketMessageContent() {
    }

    public RedPacketMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        // Returns the stored brief as it is, which is null unless it was set or present in the
        // parsed content.
        return brief;
    }
}
