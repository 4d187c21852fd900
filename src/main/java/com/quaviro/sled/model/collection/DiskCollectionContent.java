package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;

/**
 * A saved cloud disk share; its content is that of the disk share message it was saved from.
 * messageContent is made by parseContentString, which the super constructor calls when there is
 * content; with no content the constructor makes an empty one.
 */
public class DiskCollectionContent extends CollectionContent {
    protected NewDiskShareMessageContent messageContent;

    public DiskCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        if (messageContent == null)
            messageContent = new NewDiskShareMessageContent();
    }

    @Override
    public void parseContentString(String msgContent) {
        messageContent = new NewDiskShareMessageContent();
        messageContent.parseContentString(msgContent);
    }

    @Override
    public String toContentString() {
        return messageContent.toContentString();
    }

    @Override
    public String getId() {
        return messageContent.getShareId();
    }

    @Override
    public String getKeyword() {
        return messageContent.getShareName();
    }

    public String getShareId() {
        return messageContent.getShareId();
    }

    public String getShareName() {
        return messageContent.getShareName();
    }

    public String getShareHref() {
        return messageContent.getShareHref();
    }

    public String getBaseUrl() {
        return messageContent.getBaseUrl();
    }

    public String getPassword() {
        return messageContent.getPassword();
    }

    public String getType() {
        return messageContent.getType();
    }

    public Long getSize() {
        return messageContent.getSize();
    }
}
