package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * A card message (type 11): an icon, a title, a description, and the action that a tap invokes.
 */
public class Common1MessageContent extends MessageContent {
    @Expose
    protected String title;

    @Expose
    protected String desc;

    @Expose
    protected String icon;

    @Expose
    protected String actionParams;

    public Common1MessageContent() {
    }

    public Common1MessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return title;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getActionParams() {
        return actionParams;
    }
}
