package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.io.FileUtil;

import java.io.Serializable;

/**
 * A file in the file storage: its id (hash), its path or file name, its size in bytes, whether it
 * is a folder and when it was last modified.
 */
public class DiskFileModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String hash;
    protected String path;
    protected String name;
    protected long bytes;
    protected boolean is_dir;
    protected long modified;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The name that was set, else the last part of the path.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name) || path == null)
            return name;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return FileUtil.getFileExtentions(getName());
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getSize() {
        return bytes;
    }

    public String getSizeString() {
        return FileUtil.getFileSize(bytes);
    }

    public boolean isIs_dir() {
        return is_dir;
    }

    /**
     * The modification time in milliseconds as text, null when it isn't known.
     */
    public String getModifiedDateString() {
        return modified > 0 ? String.valueOf(modified) : null;
    }
}
