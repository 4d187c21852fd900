/*
 * Holds the personal-file and personal-folder permission switches for a client and applies them to
 * a DiskModel. Each boolean is filled by Gson from the JSON key given in its @SerializedName.
 * initWithJsonObject first rewrites the source JSON so every non-Boolean value becomes true, then
 * deserializes it. attachedToDiskModel later copies a subset of the flags onto a DiskModel,
 * merging the two share flags into one. The two string constants are exposed for callers and are
 * not read inside this class.
 */
package com.quaviro.sled.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONObject;

public class ClientPersonalPermissionsModel implements Serializable {
    public static final String ClientPersonalPermissionsModelEventBusFlag = "client_personal_permissions_model_event_bus_flag";
    public static final String ClientPersonalPermissionsModelEventBusDirFlag = "client_personal_permissions_model_event_bus_dir_flag";

    /**
     * A key missing from the JSON leaves its flag at the Java default, false, so absent
     * permissions read as denied.
     */
    @SerializedName("client:function:personal_file:upload")
    private boolean uploadAble;

    @SerializedName("client:function:personal_file:download")
    private boolean downloadAble;

    @SerializedName("client:function:personal_file:preview")
    private boolean previewAble;

    @SerializedName("client:function:personal_file:open_in_browser")
    private boolean openInBrowserAble;

    @SerializedName("client:function:personal_file:open_share")
    private boolean openShareAble;

    @SerializedName("client:function:personal_file:private_share")
    private boolean privateShareAble;

    @SerializedName("client:function:personal_file:delete")
    private boolean deleteAble;

    @SerializedName("client:function:personal_file:rename")
    private boolean renameAble;

    @SerializedName("client:function:personal_file:copy")
    private boolean copyAble;

    @SerializedName("client:function:personal_file:move")
    private boolean moveAble;

    @SerializedName("client:function:personal_file:history")
    private boolean historyAble;

    @SerializedName("client:function:personal_file:review")
    private boolean reviewAble;

    @SerializedName("client:function:personal_file:export_review")
    private boolean exportReviewAble;

    @SerializedName("client:function:personal_folder:new")
    private boolean folderNewAble;

    @SerializedName("client:function:personal_folder:quick_link")
    private boolean folderQuickLinkAble;

    @SerializedName("client:function:personal_folder:open_close")
    private boolean folderOpenCloseAble;

    public boolean isUploadAble() {
        return uploadAble;
    }

    public void setUploadAble(boolean uploadAble) {
        this.uploadAble = uploadAble;
    }

    public boolean isDownloadAble() {
        return downloadAble;
    }

    public void setDownloadAble(boolean downloadAble) {
        this.downloadAble = downloadAble;
    }

    public boolean isPreviewAble() {
        return previewAble;
    }

    public void setPreviewAble(boolean previewAble) {
        this.previewAble = previewAble;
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

    public boolean isDeleteAble() {
        return deleteAble;
    }

    public void setDeleteAble(boolean deleteAble) {
        this.deleteAble = deleteAble;
    }

    public boolean isRenameAble() {
        return renameAble;
    }

    public void setRenameAble(boolean renameAble) {
        this.renameAble = renameAble;
    }

    public boolean isCopyAble() {
        return copyAble;
    }

    public void setCopyAble(boolean copyAble) {
        this.copyAble = copyAble;
    }

    public boolean isMoveAble() {
        return moveAble;
    }

    public void setMoveAble(boolean moveAble) {
        this.moveAble = moveAble;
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

    /**
     * Returns null for null input; otherwise the passed JSONObject is changed in place before it
     * is parsed, so callers see the rewritten values afterwards.
     */
    public static ClientPersonalPermissionsModel initWithJsonObject(JSONObject permissionObject) {
        if (permissionObject == null)
            return null;

        Iterator<String> iterator = permissionObject.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            // Real Boolean values are kept so that an explicit false stays false; anything else,
            // such as 1, the string "false" or a JSON null, counts as granted. For example,
            // {"client:function:personal_file:upload": 1, "client:function:personal_file:delete":
            // false} becomes upload true, delete false.
            if (permissionObject.opt(key) instanceof Boolean)
                continue;
            boolean value = true;
            // If put fails, the error is only printed and that key keeps its original non-Boolean
            // value for the Gson step below.
            try {
                permissionObject.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Gson reads the rewritten text; keys that match no @SerializedName are ignored, and
        // matching keys set their flags.
        return GsonFactory.getGson().fromJson(permissionObject.toString(), ClientPersonalPermissionsModel.class);
    }

    /**
     * A null DiskModel is a no-op; the history, review, export-review, open-in-browser, quick-link
     * and open/close flags are not copied.
     */
    public void attachedToDiskModel(DiskModel diskModel) {
        if (diskModel == null)
            return;

        diskModel.setMoveable(moveAble);
        diskModel.setCopyAble(copyAble);
        diskModel.setDeleteAble(deleteAble);
        diskModel.setDownloadAble(downloadAble);
        // The disk's editable state comes from the folder-creation permission, not from a separate
        // edit flag.
        diskModel.setEditable(folderNewAble);
        diskModel.setPreviewAble(previewAble);
        // Sharing is allowed if either share kind is allowed: private false and open true gives
        // true; both false gives false.
        diskModel.setShareAble(privateShareAble || openShareAble);
        diskModel.setRenameAble(renameAble);
        diskModel.setUploadAble(uploadAble);

        // The two share flags are also stored separately, so the DiskModel keeps both the combined
        // and the per-kind values.
        diskModel.setPrivateShareAble(privateShareAble);
        diskModel.setOpenShareAble(openShareAble);
    }


}
