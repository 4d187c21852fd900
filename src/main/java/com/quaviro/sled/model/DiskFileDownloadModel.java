package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

/**
 * A file download that can be resumed: the url, how many bytes of its size are on disk, and the
 * server's ETag that the next range request must match.
 */
@Table(name = "DiskFileDownload")
public class DiskFileDownloadModel extends Model {

    @Column(name = "url")
    @Key
    protected String url;

    @Column(name = "fileName")
    protected String fileName;

    @Column(name = "serverId")
    protected String serverId;

    @Column(name = "position", defalut = "0")
    protected long position;

    @Column(name = "size", defalut = "0")
    protected long size;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static DiskFileDownloadModel get(String url) {
        return new Select().from(DiskFileDownloadModel.class).where("url = ?", url).executeSingle();
    }

    public static void remove(String url) {
        new Delete().from(DiskFileDownloadModel.class).where("url = ?", url).execute();
    }
}
