package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

/**
 * A cloud disk share sent in a chat (message type 14): the share's id, name, addresses and
 * password, what is shared ("F" a file, else a folder) and the file's size.
 */
public class NewDiskShareMessageContent extends MessageContent {
    @Expose
    protected String shareId;

    @Expose
    protected String shareName;

    @Expose
    protected String shareHref;

    @Expose
    protected String baseUrl;

    @Expose
    protected String password;

    @Expose
    protected String type;

    @Expose
    protected Long size;

    public NewDiskShareMessageContent() {
    }

    public NewDiskShareMessageContent(DMessageModel msgEntity) {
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
        return "[" + UITools.getLocaleTextResource(R.string.disk_text) + "]" + (shareName == null ? "" : shareName);
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareHref() {
        return shareHref;
    }

    public void setShareHref(String shareHref) {
        this.shareHref = shareHref;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }
}
