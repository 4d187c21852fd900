/*
 * Cached preview record for a disk entry, stored in the DiskPreview table and found by the entry's
 * string id through getById. It holds the local path of the preview file, its type, status,
 * charCode and version. From those fields it derives the local File and a download key.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.File;
import java.io.Serializable;

@Table(name = "DiskPreview")
public class DiskPreviewModel extends Model implements Serializable {

    @Column(name = "id")
    protected String id;

    @Column(name = "previewLocalPath")
    protected String previewLocalPath;

    @Column(name = "previewType")
    protected String previewType;

    /**
     * A new instance starts as true, and the column default is "1", so rows that omit the value
     * also read as previewable.
     */
    @Column(name = "previewAble", defalut = "1")
    protected boolean previewAble = true;
    
    @Column(name = "previewStatus")
    protected String previewStatus;
    
    @Column(name = "charCode")
    protected String charCode;
    
    @Column(name = "version")
    protected String version;

    /**
     * executeSingle returns the first row with this id, or null when none matches.
     */
    public static DiskPreviewModel getById(String id) {
        return new Select().from(DiskPreviewModel.class).where("id=?", id).executeSingle();
    }

    /**
     * Wraps the stored path without checking that the file exists; a null path makes the File
     * constructor throw NullPointerException.
     */
    public File getPreviewFile() {
        return new File(previewLocalPath);
    }

    /**
     * Concatenates "preview_" with the id: id "42" gives "preview_42", and a null id gives
     * "preview_null".
     */
    public String getPreviewDownloadKey() {
        return "preview_" + id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPreviewLocalPath() {
        return previewLocalPath;
    }

    public void setPreviewLocalPath(String previewLocalPath) {
        this.previewLocalPath = previewLocalPath;
    }

    public String getPreviewType() {
        return previewType;
    }

    public void setPreviewType(String previewType) {
        this.previewType = previewType;
    }

    public boolean isPreviewAble() {
        return previewAble;
    }

    public void setPreviewAble(boolean previewAble) {
        this.previewAble = previewAble;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }

    public void setPreviewStatus(String previewStatus) {
        this.previewStatus = previewStatus;
    }

    public String getCharCode() {
        return charCode;
    }

    public void setCharCode(String charCode) {
        this.charCode = charCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
