package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * A file attached to a bulletin: its name, kind (1 picture, 2 other file), the file storage id
 * it is fetched by (url), its thumbnail, size and extension.
 */
public class ResourceModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    protected String name;
    protected int type;
    protected String url;
    protected String thumbnail;
    protected long size;
    protected String extension;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * The same file as a file storage entry.
     */
    public DiskFileModel formatDiskFileModel() {
        DiskFileModel diskFileModel = new DiskFileModel();
        diskFileModel.setHash(url);
        diskFileModel.setName(name);
        diskFileModel.setPath(name);
        diskFileModel.setBytes(size);
        return diskFileModel;
    }
}
