package com.quaviro.sled.model;

public class CompressMessageModel extends MessageModel {
    private int imageDefinition = 1;

    public int getImageDefinition() {
        return imageDefinition;
    }

    public void setImageDefinition(int imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    public static CompressMessageModel generateMsg(MessageModel msg, int definition) {
        CompressMessageModel compressMessageModel = new CompressMessageModel();
        compressMessageModel.setImageDefinition(definition);
        return compressMessageModel;
    }
}
