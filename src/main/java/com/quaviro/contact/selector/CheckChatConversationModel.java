/*
 * Wraps a chat conversation model with selection state for a picker list: a checked flag, a fix
 * flag and optional extra text, all plain mutable fields behind getters and setters. Because the
 * class is Serializable and the wrapped field is not transient, a non-null DChatConversationModel
 * must itself be serializable for an instance to serialize.
 */
package com.quaviro.contact.selector;

import com.quaviro.sled.model.DChatConversationModel;

import java.io.Serializable;

public class CheckChatConversationModel implements Serializable {
    DChatConversationModel chatConversationModel;
    protected boolean isChecked;
    protected boolean isFix;
    /**
     * Starts as null, so readers must handle a missing value until setExtraInfo is called.
     */
    protected String extraInfo = null;

    public CheckChatConversationModel(DChatConversationModel chatConversationModel) {
        this.chatConversationModel = chatConversationModel;
    }


    public DChatConversationModel getChatConversationModel() {
        return chatConversationModel;
    }

    public void setChatConversationModel(DChatConversationModel chatConversationModel) {
        this.chatConversationModel = chatConversationModel;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isFix() {
        return isFix;
    }

    public void setFix(boolean fix) {
        isFix = fix;
    }


    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
