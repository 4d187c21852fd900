/*
 * Describes one public file library entry as it arrives in JSON: identity, quota, deletion and
 * system flags, creator, admin ids and a nested set of permission flags. getModels turns a JSON
 * array string into a list of these objects with Gson, one element at a time, skipping blank
 * elements and tolerating parse failures. getPermissions never returns null, so callers can test
 * flags directly on its result. The nested permissions type is Serializable as well, which Java
 * serialization requires of a non-transient field in a Serializable class.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.google.gson.extension.GsonFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PublicListClassModel implements Serializable {

    private String id;
    /**
     * Stays 0 when the JSON has no quota key.
     */
    private int defaultQuota;
    private String name;
    private boolean isDeleted;
    private String eCode;
    private long createdAt;
    private boolean isSystem;
    private PermissionsBean permissions;
    private String createdBy;
    /**
     * Stays null when the JSON omits the field, and getAdmins returns that null unchanged.
     */
    private List<String> admins;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getDefaultQuota() {
        return defaultQuota;
    }

    public void setDefaultQuota(int defaultQuota) {
        this.defaultQuota = defaultQuota;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isIsSystem() {
        return isSystem;
    }

    public void setIsSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public PermissionsBean getPermissions() {
        // A missing permissions object yields a new bean with every flag false, so absent
        // permissions read as denied. The bean is not stored, so setters called on it are lost and
        // each call returns a different instance.
        if(permissions == null)
            return new PermissionsBean();
        return permissions;
    }

    public void setPermissions(PermissionsBean permissions) {
        this.permissions = permissions;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public List<String> getAdmins(){
        return admins;
    }

    public void setAdmins(List<String> admins){
        this.admins = admins;
    }

    /*uploadable	是否可上传
    manageable	是否可标记文件
    deleteable	是否可删除文件
    shareable	是否可分享文件
    previewable	是否可预览文件
    downloadable	是否可下载文件
    editable	是否可在应用中编辑
    lockable	是否可加锁
    unlockable	是否可解锁
    readable	是否可读取列表
    restoreable	是否可恢复文件*/
    public static class PermissionsBean implements Serializable{
        private boolean uploadable;
        private boolean manageable;
        private boolean deleteable;
        private boolean previewable;
        private boolean shareable;
        private boolean downloadable;
        private boolean editable;
        private boolean lockable;
        private boolean unlockable;
        private boolean readable;
        private boolean restoreable;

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

        public boolean isReadable() {
            return readable;
        }

        public void setReadable(boolean readable) {
            this.readable = readable;
        }
    }

    public static List<PublicListClassModel> getModels(String str){
        // The result is never null: it is empty on blank input or an empty array, and partially
        // filled if parsing fails midway.
        List<PublicListClassModel> publicListClassModels = new ArrayList<>();
        if(TextUtils.isEmpty(str))
            return publicListClassModels;
        try {
            JSONArray jsonArray = new JSONArray(str);
            if(jsonArray.length() <= 0)
                return publicListClassModels;
            PublicListClassModel publicListClassModel;
            String model;
            for (int i = 0; i < jsonArray.length(); i++){
                // getString returns each element as JSON text, so every object is parsed by Gson
                // on its own. A JSON null element comes back as the text null, which Gson turns
                // into null, and the check below skips it.
                model = jsonArray.getString(i);
                if(TextUtils.isEmpty(model))
                    continue;
                // Fields, including the nested permissions and the admin list, are mapped onto
                // this class by name.
                publicListClassModel = GsonFactory.getGson().fromJson(model, PublicListClassModel.class);
                if(publicListClassModel != null)
                    publicListClassModels.add(publicListClassModel);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return publicListClassModels;
    }
}
