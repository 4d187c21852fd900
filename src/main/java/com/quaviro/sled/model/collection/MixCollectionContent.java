/*
 * Wraps a mixed-content message and exposes its JSON array of parts through IMixMessageContent.
 * Unlike the sibling wrappers, the constructor creates no default object, so messageContent stays
 * null when the model content is empty.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.module.message.IMixMessageContent;
import com.google.gson.JsonArray;

public class MixCollectionContent extends CollectionContent implements IMixMessageContent{
    protected MixMessageContent messageContent;

    public MixCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
    }

    @Override
    public void parseContentString(String msgContent) {
        // A new object on each call, so parsing again replaces earlier parts.
        messageContent = new MixMessageContent();
        messageContent.parseContentString(msgContent);
    }

    @Override
    public String toContentString() {
        return messageContent.toContentString();
    }

    @Override
    public String getKeyword() {
        return messageContent.getMsgKeyword();
    }

    @Override
    public String getId() {
        // The id is the re-serialised content, so identical mixed messages share an id.
        return messageContent.toContentString();
    }

    @Override
    public JsonArray getContentJson() {
        return messageContent.getContentJson();
    }
}
