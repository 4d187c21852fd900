/*
 * Describes one disk entry, which is a directory when type is "D" and a file when type is "F",
 * together with permission flags for what may be done with it. Fields marked @Column persist in
 * the Disk table through ActiveAndroid. The other fields, such as children, the lock state and the
 * later permission flags, live only in memory and start from their defaults on load. equals and
 * hashCode read the same field set, including the children subtree, and toString renders the flags
 * and main attributes as JSON.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@Table(name = "Disk")
public class DiskModel extends Model implements Serializable {

    /**
     * Child entries held only in memory; equals compares them element by element and hashCode
     * hashes them, so both walk the whole subtree.
     */
    protected List<DiskModel> children;

    //程序自定添加的属性，单独存一个文件夹的cursor
    private String currentDirectoryId;

    /**
     * Not a column, and not read by equals, hashCode or toString.
     */
    private String principalId;

    /**
     * The lock state is not persisted, yet it takes part in equals, hashCode and toString.
     */
    protected boolean isLocked;

    //是否是组织架构根节点
    private boolean isOrgRoot;

    /**
     * String identifier stored in column "id"; equals compares it null-safely.
     */
    @Column(name = "id")
    protected String id;

    @Column(name = "name")
    protected String name;

    /**
     * Size is held as a long; hashCode folds its upper 32 bits into the int result.
     */
    @Column(name = "size" , defalut = "0")
    protected long size;

    @Column(name = "type")
    protected String type;

    /**
     * The version is text, even though its column default is written as "0".
     */
    @Column(name = "version" , defalut = "0")
    protected String version;

    /**
     * Column names use the "Able" casing (uploadAble, previewAble and so on) while the Java fields
     * do not, so raw where clauses must use the column names.
     */
    @Column(name = "uploadAble" , defalut = "0")
    protected boolean uploadable;

    @Column(name = "previewAble" , defalut = "0")
    protected boolean previewable;

    @Column(name = "previewStatus")
    protected String previewStatus;

    @Column(name = "isAdmin" , defalut = "0")
    protected boolean isAdmin;

    @Column(name = "deleteAble" , defalut = "0")
    protected boolean deleteable;

    @Column(name = "shareAble" , defalut = "0")
    protected boolean shareable;

    @Column(name = "downloadAble" , defalut = "0")
    protected boolean downloadable;

    @Column(name = "renameAble" , defalut = "0")
    protected boolean renameable;

    @Column(name = "restoreAble" , defalut = "0")
    protected boolean restoreable;

    /**
     * Stored as a Date column; equals compares it with Date.equals, which matches on the
     * millisecond value.
     */
    @Column(name = "modifiedTime" , defalut = "0")
    protected Date modifiedTime;

    @Column(name = "manageable" , defalut = "0")
    protected boolean manageable;

    @Column(name = "editable" , defalut = "0")
    protected boolean editable;



    @Column(name = "inTrash" , defalut = "0")
    protected boolean inTrash;

    protected boolean moveable = false;

    protected boolean openInBrowserAble = false;

    //公有共享链接
    protected boolean openShareAble = false;

    //私有共享链接
    protected boolean privateShareAble = false;

    //文件夹是否可以复制
    protected boolean copyAble = false;

    //是否有历史版本
    protected boolean historyAble = false;

    //是否可以审核
    protected boolean reviewAble = false;

    //是否可以下载审核文件
    protected boolean exportReviewAble = false;

    //是否可以在指定文件夹下新建文件/文件夹
    protected boolean folderNewAble = false;

    //是否可以发起文件请求
    protected boolean folderQuickLinkAble = false;

    //是否可以开放关闭文件夹
    protected boolean folderOpenCloseAble = false;



    /**
     * The three this_preview_ flags are in-memory only and are left out of equals, hashCode and
     * toString. They are reached through isNewPreviewAble, isAvailable and isWopiSupport.
     */
    protected boolean this_preview_previewable;

    protected boolean this_preview_available;

    protected boolean this_preview_wopiSupport;

    public List<DiskModel> getChildren() {
        return children;
    }

    /**
     * Stores the list reference as given, so later changes to that list show up here and in equals
     * and hashCode.
     */
    public void setChildren(List<DiskModel> children) {
        this.children = children;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public boolean isOrgRoot() {
        return isOrgRoot;
    }

    public void setOrgRoot(boolean orgRoot) {
        isOrgRoot = orgRoot;
    }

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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * isUploadAble and isUploadable read the same field, as do the other Able/able accessor pairs
     * below, so either name sees writes made through the other.
     */
    public boolean isUploadAble() {
        return uploadable;
    }

    public void setUploadAble(boolean uploadAble) {
        this.uploadable = uploadAble;
    }

    public boolean isPreviewAble() {
        return previewable;
    }

    public void setPreviewAble(boolean previewAble) {
        this.previewable = previewAble;
    }

    /**
     * Reads this_preview_previewable, which is separate from the previewable column that
     * isPreviewAble returns; the two can hold different values.
     */
    public boolean isNewPreviewAble() {
        return this_preview_previewable;
    }

    public void setNewPreviewAble(boolean newPreviewAble) {
        this_preview_previewable = newPreviewAble;
    }

    public boolean isAvailable() {
        return this_preview_available;
    }

    public void setAvailable(boolean available) {
        this_preview_available = available;
    }

    public boolean isWopiSupport() {
        return this_preview_wopiSupport;
    }

    public void setWopiSupport(boolean wopiSupport) {
        this_preview_wopiSupport = wopiSupport;
    }

    public String getPreviewStatus() {
        return previewStatus;
    }

    public void setPreviewStatus(String previewStatus) {
        this.previewStatus = previewStatus;
    }

    public boolean isDeleteAble() {
        return deleteable;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteable = deleteAble;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isShareAble() {
        return shareable;
    }

    public void setShareAble(boolean shareAble) {
        this.shareable = shareAble;
    }

    public boolean isDownloadAble() {
        return downloadable;
    }

    public void setDownloadAble(boolean downloadAble) {
        this.downloadable = downloadAble;
    }

    public boolean isRenameAble() {
        return renameable;
    }

    public void setRenameAble(boolean renameAble) {
        this.renameable = renameAble;
    }

    public boolean isRestoreAble() {
        return restoreable;
    }

    public void setRestoreAble(boolean restoreAble) {
        this.restoreable = restoreAble;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isManageable() {
        return manageable;
    }

    public void setManageable(boolean manageable) {
        this.manageable = manageable;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isInTrash() {
        return inTrash;
    }

    public void setInTrash(boolean inTrash) {
        this.inTrash = inTrash;
    }

    public boolean isMoveable() {
        return moveable;
    }

    public void setMoveable(boolean moveable) {
        this.moveable = moveable;
    }

    public boolean isUploadable() {
        return uploadable;
    }

    public void setUploadable(boolean uploadable) {
        this.uploadable = uploadable;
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

    public boolean isRenameable() {
        return renameable;
    }

    public void setRenameable(boolean renameable) {
        this.renameable = renameable;
    }

    public boolean isRestoreable() {
        return restoreable;
    }

    public void setRestoreable(boolean restoreable) {
        this.restoreable = restoreable;
    }

    public boolean isOpenInBrowserAble() {
        return openInBrowserAble;
    }

    public void setOpenInBrowserAble(boolean openInBrowserAble) {
        this.openInBrowserAble = openInBrowserAble;
    }

    public boolean isOpenShareAble() {
        return openShareAble;
    }

    public void setOpenShareAble(boolean openShareAble) {
        this.openShareAble = openShareAble;
    }

    public boolean isPrivateShareAble() {
        return privateShareAble;
    }

    public void setPrivateShareAble(boolean privateShareAble) {
        this.privateShareAble = privateShareAble;
    }

    public boolean isCopyAble() {
        return copyAble;
    }

    public void setCopyAble(boolean copyAble) {
        this.copyAble = copyAble;
    }

    public boolean isHistoryAble() {
        return historyAble;
    }

    public void setHistoryAble(boolean historyAble) {
        this.historyAble = historyAble;
    }

    public boolean isReviewAble() {
        return reviewAble;
    }

    public void setReviewAble(boolean reviewAble) {
        this.reviewAble = reviewAble;
    }

    public boolean isExportReviewAble() {
        return exportReviewAble;
    }

    public void setExportReviewAble(boolean exportReviewAble) {
        this.exportReviewAble = exportReviewAble;
    }

    public boolean isFolderNewAble() {
        return folderNewAble;
    }

    public void setFolderNewAble(boolean folderNewAble) {
        this.folderNewAble = folderNewAble;
    }

    public boolean isFolderQuickLinkAble() {
        return folderQuickLinkAble;
    }

    public void setFolderQuickLinkAble(boolean folderQuickLinkAble) {
        this.folderQuickLinkAble = folderQuickLinkAble;
    }

    public boolean isFolderOpenCloseAble() {
        return folderOpenCloseAble;
    }

    public void setFolderOpenCloseAble(boolean folderOpenCloseAble) {
        this.folderOpenCloseAble = folderOpenCloseAble;
    }

    public String getCurrentDirectoryId() {
        return currentDirectoryId;
    }

    public void setCurrentDirectoryId(String currentDirectoryId) {
        this.currentDirectoryId = currentDirectoryId;
    }

    public String getPrincipalId() {
        return principalId;
    }

    public void setPrincipalId(String principalId) {
        this.principalId = principalId;
    }

    /**
     * True only for the exact, case-sensitive type "D". Calling equals on the literal makes a null
     * type return false instead of throwing.
     */
    public boolean isDir() {
        if("D".equals(this.type)) {
            return true;
        }
        return false;
    }

    /**
     * True only for "F"; any other type, including null, makes both isDir and isFile return false.
     */
    public boolean isFile() {
        if("F".equals(this.type)) {
            return true;
        }
        return false;
    }

    /**
     * Field-by-field equality over the persisted columns, the in-memory permission flags, isLocked
     * and children. currentDirectoryId, principalId, isOrgRoot and the this_preview_ flags are
     * ignored, so two entries that differ only there are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // DiskModel.
        if (object == null || getClass() != object.getClass())
            return false;

        DiskModel that = (DiskModel) object;
        // Primitive fields are checked first, then the object fields and the child list; the first
        // mismatch returns false.
        if (isLocked != that.isLocked)
            return false;
        if (size != that.size)
            return false;
        if (uploadable != that.uploadable)
            return false;
        if (previewable != that.previewable)
            return false;
        if (deleteable != that.deleteable)
            return false;
        if (shareable != that.shareable)
            return false;
        if (downloadable != that.downloadable)
            return false;
        if (renameable != that.renameable)
            return false;
        if (restoreable != that.restoreable)
            return false;
        if (manageable != that.manageable)
            return false;
        if (isAdmin != that.isAdmin)
            return false;
        if (editable != that.editable)
            return false;
        if (inTrash != that.inTrash)
            return false;
        if (moveable != that.moveable)
            return false;
        if (openInBrowserAble != that.openInBrowserAble)
            return false;
        if (openShareAble != that.openShareAble)
            return false;
        if (privateShareAble != that.privateShareAble)
            return false;
        if (copyAble != that.copyAble)
            return false;
        if (historyAble != that.historyAble)
            return false;
        if (reviewAble != that.reviewAble)
            return false;
        if (exportReviewAble != that.exportReviewAble)
            return false;
        if (folderNewAble != that.folderNewAble)
            return false;
        if (folderQuickLinkAble != that.folderQuickLinkAble)
            return false;
        if (folderOpenCloseAble != that.folderOpenCloseAble)
            return false;
        // List.equals calls equals on each pair of children in order, recursing down the tree. Two
        // null lists match, but a null list does not match an empty one.
        if (children != null ? !children.equals(that.children) : that.children != null)
            return false;
        if (id != null ? !id.equals(that.id) : that.id != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null)
            return false;
        if (previewStatus != null ? !previewStatus.equals(that.previewStatus) : that.previewStatus != null)
            return false;
        if (modifiedTime != null ? !modifiedTime.equals(that.modifiedTime) : that.modifiedTime != null)
            return false;
        // The last comparison returns its result directly; two null versions count as equal.
        return version != null ? version.equals(that.version) : that.version == null;

    }

    /**
     * Combines exactly the fields that equals compares, multiplying by 31 at each step, so equal
     * objects get equal hashes. Changing any of these fields changes the hash, which matters while
     * the object is in a HashSet or used as a HashMap key.
     */
    @Override
    public int hashCode() {
        // A null field contributes 0; booleans below add 1 or 0.
        int result = children != null ? children.hashCode() : 0;
        result = 31 * result + (isLocked ? 1 : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // XOR with the high half keeps large sizes from hashing like small ones. For example, size
        // 4294967301 (2^32 + 5) has high half 1, and 4294967301 ^ 1 = 4294967300, which casts to
        // the int 4.
        result = 31 * result + (int) (size ^ (size >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (uploadable ? 1 : 0);
        result = 31 * result + (previewable ? 1 : 0);
        result = 31 * result + (previewStatus != null ? previewStatus.hashCode() : 0);
        result = 31 * result + (deleteable ? 1 : 0);
        result = 31 * result + (shareable ? 1 : 0);
        result = 31 * result + (downloadable ? 1 : 0);
        result = 31 * result + (renameable ? 1 : 0);
        result = 31 * result + (restoreable ? 1 : 0);
        result = 31 * result + (modifiedTime != null ? modifiedTime.hashCode() : 0);
        result = 31 * result + (manageable ? 1 : 0);
        result = 31 * result + (isAdmin ? 1 : 0);
        result = 31 * result + (editable ? 1 : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (inTrash ? 1 : 0);
        result = 31 * result + (moveable ? 1 : 0);
        result = 31 * result + (openInBrowserAble ? 1 : 0);
        result = 31 * result + (openShareAble ? 1 : 0);
        result = 31 * result + (privateShareAble ? 1 : 0);
        result = 31 * result + (copyAble ? 1 : 0);
        result = 31 * result + (historyAble ? 1 : 0);
        result = 31 * result + (reviewAble ? 1 : 0);
        result = 31 * result + (exportReviewAble ? 1 : 0);
        result = 31 * result + (folderNewAble ? 1 : 0);
        result = 31 * result + (folderQuickLinkAble ? 1 : 0);
        result = 31 * result + (folderOpenCloseAble ? 1 : 0);
        return result;
    }

    /**
     * Builds a JSONObject of the flags and main attributes; children, principalId,
     * currentDirectoryId, isOrgRoot and the this_preview_ flags are omitted.
     */
    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("isLocked ", isLocked);
            object.put("size", size);
            object.put("uploadable", uploadable);
            object.put("previewable", previewable);
            object.put("deleteable", deleteable);
            object.put("shareable", shareable);
            object.put("downloadable", downloadable);
            object.put("renameable", renameable);
            object.put("restoreable", restoreable);
            object.put("manageable", manageable);
            object.put("isAdmin", isAdmin);
            object.put("editable", editable);
            object.put("inTrash", inTrash);
            object.put("moveable", moveable);
            object.put("openInBrowserAble", openInBrowserAble);
            object.put("openShareAble", openShareAble);
            object.put("privateShareAble", privateShareAble);
            object.put("copyAble", copyAble);
            object.put("historyAble", historyAble);
            object.put("reviewAble", reviewAble);
            object.put("exportReviewAble", exportReviewAble);
            object.put("folderNewAble", folderNewAble);
            object.put("folderQuickLinkAble", folderQuickLinkAble);
            object.put("folderOpenCloseAble", folderOpenCloseAble);
            object.put("id", id);
            object.put("name", name);
            object.put("type", type);
            object.put("previewStatus", previewStatus);
            // The Date is put as an object, so JSONObject.toString writes it as the quoted text of
            // Date.toString.
            object.put("modifiedTime", modifiedTime);
            object.put("version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
