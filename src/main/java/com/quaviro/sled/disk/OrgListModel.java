/*
 * Plain data holder for one organization entry: its id, display name and the id of its parent
 * entry, plus a nested Permissions record of boolean flags. The outer class carries only
 * accessors, and the nested class is independent of any outer instance.
 */
package com.quaviro.sled.disk;

import java.io.Serializable;

public class OrgListModel {

    private String id;
    private String name;
    /**
     * Holds another entry's id; nothing here checks that such an entry exists or that following
     * parents ends anywhere.
     */
    private String parentId;
    private Permissions permissions;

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

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Static nested class, so it can be created without an outer OrgListModel. It implements
     * Serializable while the outer class does not, so it can be stored or passed on its own, for
     * example as an Android Intent extra.
     */
    public static class Permissions implements Serializable
    {
        /**
         * Every flag is a primitive boolean, so a flag that was never set reads as false rather
         * than null. A caller therefore cannot tell "denied" from "not provided".
         */
        private boolean uploadable;
        private boolean readable;
        private boolean previewable;
        private boolean deleteable;
        private boolean shareable;
        private boolean downloadable;
        private boolean editable;
        private boolean restoreable;
        private boolean manageable;
        private boolean lockable;
        private boolean unlockable;

        public boolean isUploadable() {
            return uploadable;
        }

        public void setUploadable(boolean uploadable) {
            this.uploadable = uploadable;
        }

        public boolean isReadable() {
            return readable;
        }

        public void setReadable(boolean readable) {
            this.readable = readable;
        }

        public boolean isPreviewable() {
            return previewable;
        }

        public void setPreviewable(boolean previewable) {
            this.previewable = previewable;
        }

        public boolean isDeleteable() {
            return deleteable;
        }

        public void setDeleteable(boolean deleteable) {
            this.deleteable = deleteable;
        }

        public boolean isShareable() {
            return shareable;
        }

        public void setShareable(boolean shareable) {
            this.shareable = shareable;
        }

        public boolean isDownloadable() {
            return downloadable;
        }

        public void setDownloadable(boolean downloadable) {
            this.downloadable = downloadable;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public boolean isRestoreable() {
            return restoreable;
        }

        public void setRestoreable(boolean restoreable) {
            this.restoreable = restoreable;
        }

        public boolean isManageable() {
            return manageable;
        }

        public void setManageable(boolean manageable) {
            this.manageable = manageable;
        }

        public boolean isLockable() {
            return lockable;
        }

        public void setLockable(boolean lockable) {
            this.lockable = lockable;
        }

        public boolean isUnlockable() {
            return unlockable;
        }

        public void setUnlockable(boolean unlockable) {
            this.unlockable = unlockable;
        }
    }
}
