package com.quaviro.sled.bean;

/**
 * A recommended item (banner) of the home page.
 */
public class RecommendBean {
    protected String attachName;
    protected String attachURL;
    protected String icon;
    protected String id;
    protected String lastUpdatedDate;
    protected String previewUrl;
    protected String publishColumnID;
    protected String title;

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachURL() {
        return attachURL;
    }

    public void setAttachURL(String attachURL) {
        this.attachURL = attachURL;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getPublishColumnID() {
        return publishColumnID;
    }

    public void setPublishColumnID(String publishColumnID) {
        this.publishColumnID = publishColumnID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
