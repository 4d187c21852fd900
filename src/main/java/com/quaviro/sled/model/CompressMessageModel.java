/*
 * Adds an image definition value to a message, and builds such a message by copying an existing
 * message through its JSON form and then setting the definition.
 */
package com.quaviro.sled.model;

import com.quaviro.sled.CommonStatic;

public class CompressMessageModel extends MessageModel {
    private int imageDefinition = CommonStatic.IMAGE_DEFINITION_DEFAULT;

    public int getImageDefinition() {
        return imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    public static CompressMessageModel generateMsg(MessageModel msg, int definition) {
        CompressMessageModel compressMessageModel = new CompressMessageModel();
        // Copies through the JSON form, so the new message holds what that form carries.
        compressMessageModel.loadFromJSONObject(msg.toJsonObject());
        // The definition is set after loading the copy.
        compressMessageModel.setImageDefinition(definition);
        return compressMessageModel;
    }
}
