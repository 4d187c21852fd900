package com.quaviro.sled.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A share of the cloud disk: what is shared (id, name), by whom and when, and the share's own id,
 * name, link, password and the addresses it is opened at.
 */
public class DiskShareModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected String shareId;
    protected String shareName;
    protected String shareHref;
    protected String baseUrl;
    protected String link;
    protected String password;
    protected String imgUrl;
    protected String sharedBy;
    protected Date createdTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public Date getCreatedTime() {
        return createdTime;
    }
}
