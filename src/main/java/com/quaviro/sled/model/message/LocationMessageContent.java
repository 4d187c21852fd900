package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.message.ILocationMessageContent;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * A place sent in a chat (message type 7): its coordinates, its address, and where it was sent
 * from ("checkin" for a check-in).
 */
public class LocationMessageContent extends MessageContent implements ILocationMessageContent {
    @Expose
    protected double latitude;

    @Expose
    protected double longitude;

    @Expose
    protected String addr;

    @Expose
    protected String from;

    public LocationMessageContent() {
    }

    public LocationMessageContent(DMessageModel msgEntity) {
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
        return "[" + UITools.getLocaleTextResource(R.string.location) + "]" + (addr == null ? "" : addr);
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getAddr() {
        return addr;
    }

    @Override
    public String getFrom() {
        return from;
    }
}
