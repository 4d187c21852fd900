/*
 * Wraps a shared link message: every accessor forwards to a ShareMessageContent, which also does
 * parsing, serialisation, the action flag and icon display. The field is created on demand because
 * parseContentString runs from the superclass constructor, before this class's constructor body.
 * The constructor creates it only if it is still null, so items with empty content get an empty
 * message object.
 */
package com.quaviro.sled.model.collection;

import android.widget.ImageView;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.ShareMessageContent;

public class HrefCollectionContent extends CollectionContent{
    protected ShareMessageContent messageContent;

    public HrefCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        initMessageContent();
    }

    @Override
    public void parseContentString(String msgContent) {
        initMessageContent();
        messageContent.parseContentString(msgContent);
    }

    /**
     * Subclasses that override parseContentString never reach this from there, so for them the
     * constructor's call is what creates the field.
     */
    private void initMessageContent() {
        if(messageContent == null){
            messageContent = new ShareMessageContent();
        }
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
        // The id is the re-serialised content, so identical links share an id.
        return messageContent.toContentString();
    }

    public boolean isAction() {
        return messageContent.isAction();
    }

    public void setIconView(ImageView iconIv) {
        messageContent.setIconView(iconIv);
    }

    public String getIconPath() {
        return messageContent.getIconPath();
    }

    public String getMsgName() {
        return messageContent.getMsgName();
    }

    public String getMsgContent() {
        return messageContent.getMsgContent();
    }

    public String getActionParam() {
        return messageContent.getActionParam();
    }

    public String getBrief() {
        return messageContent.getBrief();
    }

    public void setBrief(String brief) {
        messageContent.setBrief(brief);
    }

    public String getUrl() {
        return messageContent.getUrl();
    }

    public void setUrl(String url) {
        messageContent.setUrl(url);
    }
}
