/*
 * Wraps a location message and exposes its longitude, latitude, address and source through
 * ILocationMessageContent, forwarding each to a LocationMessageContent.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.LocationMessageContent;
import com.quaviro.sled.module.message.ILocationMessageContent;

/**
 * Location item. messageContent is created by parseContentString, or empty by the constructor when
 * the content is empty.
 */
public class LocationCollectionContent extends CollectionContent implements ILocationMessageContent{
    protected LocationMessageContent messageContent;

    public LocationCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        if (messageContent == null)
            messageContent = new LocationMessageContent();
    }

    @Override
    public void parseContentString(String msgContent) {
        // A new object on each call, so parsing again discards the previous location.
        messageContent = new LocationMessageContent();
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
        // The id is the re-serialised content, so identical locations share an id.
        return messageContent.toContentString();
    }

    @Override
    public double getLongitude() {
        // Returns whatever LocationMessageContent parsed, or its defaults when the content was
        // empty.
        return messageContent.getLongitude();
    }

    @Override
    public double getLatitude() {
        return messageContent.getLatitude();
    }

    @Override
    public String getAddr() {
        return messageContent.getAddr();
    }

    @Override
    public String getFrom() {
        return messageContent.getFrom();
    }
}
