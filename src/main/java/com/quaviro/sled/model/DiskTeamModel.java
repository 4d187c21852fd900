/*
 * Serializable bean describing one team disk space: its id, its name and the permission flags that
 * callers set and read back. The class has no logic beyond plain field access.
 */
package com.quaviro.sled.model;

import java.io.Serializable;

public class DiskTeamModel implements Serializable {
    protected String id;
    protected String name;
    /**
     * deleteFileAble and deleteable are separate flags, each with its own accessors.
     */
    protected boolean  deleteFileAble;
    protected boolean  uploadable;
    protected boolean  isAdmin;
    protected boolean deleteable;
    protected boolean restoreable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDeleteFileAble() {
        return deleteFileAble;
    }

    public void setDeleteFileAble(boolean deleteFileAble) {
        this.deleteFileAble = deleteFileAble;
    }

    /**
     * Reads the uploadable field, so the accessor name differs from the field name.
     */
    public boolean isUploadFileAble() {
        return uploadable;
    }

    public void setUploadFileAble(boolean uploadFileAble) {
        this.uploadable = uploadFileAble;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public boolean isDeleteable() {
        return deleteable;
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    public boolean isRestoreable() {
        return restoreable;
    }

    public void setRestoreable(boolean restoreable) {
        this.restoreable = restoreable;
    }
}
