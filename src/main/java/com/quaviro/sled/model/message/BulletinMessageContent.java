/*
 * Keeps a bulletin message body as a parsed JSON object. It is written back by re-serializing that
 * object and summarised by its "title" member.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BulletinMessageContent extends MessageContent {

    protected JsonObject contentJson;

    public BulletinMessageContent() {
    }

    public BulletinMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        // Must run before toContentString or getBrief, which both read contentJson.
        contentJson =  new JsonParser().parse(content).getAsJsonObject();
    }

    @Override
    public String toContentString() {
        return contentJson.toString();
    }

    @Override
    public String getBrief() {
        // A body without "title" makes get return null and this call throw.
        return contentJson.get("title").getAsString();
    }
}
