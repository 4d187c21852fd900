/*
 * Keeps a cancel message's content string unchanged and returns that same string as both its
 * serialized form and its brief.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;

public class CancelMessageContent extends MessageContent {
    protected String content;

    public CancelMessageContent() {
    }

    public CancelMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        this.content = content;
    }

    @Override
    public String toContentString() {
        return content;
    }

    @Override
    public String getBrief() {
        return content;
    }
}
