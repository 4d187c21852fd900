/*
 * Wraps a combined-forward message; its parsed form supplies the keyword, the title and the nested
 * collected models.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.CombineForwardMessageContent;

import java.util.List;

/**
 * Wraps a combined-forward message. messageContent is empty when the content was empty.
 */
public class CombineCollectionContent extends CollectionContent{
    /**
     * Set by parseContentString during the superclass constructor; the constructor creates an
     * empty one only if parsing did not run.
     */
    protected CombineForwardMessageContent messageContent;
    public CombineCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        if (messageContent == null)
            messageContent = new CombineForwardMessageContent();
    }

    @Override
    public void parseContentString(String msgContent) {
        // A fresh object on every call, so parsing again replaces earlier content instead of
        // merging with it.
        messageContent = new CombineForwardMessageContent();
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
        // The id is the re-serialised content, so two items with the same content share an id.
        return messageContent.toContentString();
    }

    public String getTitle() {
        return messageContent.getTitle();
    }

    public List<UnityCollectionModel> getCollectionModels() {
        return messageContent.getCollectionModels();
    }
}
