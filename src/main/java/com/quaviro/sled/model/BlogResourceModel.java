/*
 * Maps one attachment of a blog post to a row of the BlogResource table through ActiveAndroid. The
 * type constants number the kinds: image, video, audio, file, link and two action kinds. Static
 * helpers select or delete every row that shares a blogId. Besides the stored columns, each
 * instance carries in-memory state such as upload and deletion flags. asPostJsonObject builds a
 * Gson object and requires a URL, while parseToJsonObject builds an org.json object that also
 * includes local-only fields. Equality prefers resourceId when both sides have one.
 */
package com.quaviro.sled.model;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.quaviro.sled.dao.R;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

@Table(name = "BlogResource")
public class BlogResourceModel extends Model implements Serializable {
    /**
     * Fixed so that serialized copies written by one build can still be read by another while the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 6333678613818040972L;

    // 图片
    public static final int MICROBLOG_RESOURCE_TYPE_IMG = 0;
    // 视频
    public static final int MICROBLOG_RESOURCE_TYPE_VIDEO = 1;
    // 音频
    public static final int MICROBLOG_RESOURCE_TYPE_AUDIO = 2;
    // 文件
    public static final int MICROBLOG_RESOURCE_TYPE_FILE = 3;
    // 链接
    public static final int MICROBLOG_RESOURCE_TYPE_URL = 4;
    // 自定义微博
    public static final int MICROBLOG_RESOURCE_TYPE_ACTION = 5;
    // 多选微博
    public static final int MICROBLOG_RESOURCE_TYPE_ACTION_MULTI = 6;

    /**
     * Preset JSON texts, each an object with one "source" key; since they are plain strings, any
     * comparison against them must match their exact spacing.
     */
    public static final String FROM_NEW_DISK = "{\"source\": \"newDisk\"}";
    public static final String FROM_DISK = "{\"source\": \"netDisk\"}";
    public static final String FROM_STORAGE = "{\"source\": \"storage\"}";

    /**
     * Groups resources under one post; getResourceList and clearResource both query by this
     * column.
     */
    @Column(name = "blogId")
    protected String blogId;

    @Column(name = "resourceId")
    @Key
    protected String resourceId;

    /**
     * Holds one of the MICROBLOG_RESOURCE_TYPE_* values; getDisplayResName and the fallback branch
     * of equals both depend on it.
     */
    @Column(name = "resourceType")
    protected int resourceType;

    @Column(name = "resourceThumb")
    protected String resourceThumb;

    @Column(name = "resourceUrl")
    protected String resourceUrl;

    /**
     * Position of the resource within its post; both JSON forms send it as-is, but query results
     * are not sorted by it.
     */
    @Column(name = "resourceOrder")
    protected int resourceOrder;

    @Column(name = "resourceLocal")
    protected String resourceLocal;

    /**
     * Kept as the raw string; getResourceSizeString converts it for display, while both JSON forms
     * send the raw text.
     */
    @Column(name = "resourceSize")
    private String resourceSize;

    @Column(name = "resourceDescription")
    private String resourceDescription;

    @Column(name = "extraInfo")
    private String extraInfo;

    @Column(name = "shareAble")
    protected boolean shareable;

    @Column(name = "type")
    protected String type;

    protected boolean isUploaded = false;
    protected long fullSize;
    protected boolean isDeleted;

    protected String diskModel;

    /**
     * Returns every row whose blogId equals the argument; with no ordering applied, the list comes
     * back in the order the database yields, not by resourceOrder.
     */
    public static List<BlogResourceModel> getResourceList(String blogId) {
        return new Select()
                .from(BlogResourceModel.class)
                .where("blogId=?", blogId)
                .execute();
    }

    /**
     * Removes every stored row for the given blogId in one statement; an unknown id simply deletes
     * nothing.
     */
    public static void clearResource(String blogId) {
        new Delete()
                .from(BlogResourceModel.class)
                .where("blogId=?", blogId)
                .execute();
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public long getFullSize() {
        return fullSize;
    }

    public void setFullSize(long fullSize) {
        this.fullSize = fullSize;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public int getResourceOrder() {
        return resourceOrder;
    }

    public void setResourceOrder(int resourceOrder) {
        this.resourceOrder = resourceOrder;
    }

    public String getResourceLocal() {
        return resourceLocal;
    }

    public void setResourceLocal(String resourceLocal) {
        this.resourceLocal = resourceLocal;
    }

    public String getResourceDescription() {
        return resourceDescription;
    }

    public void setResourceDescription(String resourceDescription) {
        this.resourceDescription = resourceDescription;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getResourceSize() {
        return resourceSize;
    }

    public String getResourceSizeString() {
        // A null or empty size yields an empty string without calling FileUtil, so callers can
        // show the result directly.
        if (TextUtils.isEmpty(resourceSize)) return "";
        return FileUtil.getFileSize(FileUtil.resolveFileSize(resourceSize));
    }

    public void setResourceSize(String resourceSize) {
        this.resourceSize = resourceSize;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Throws when resourceUrl is null or empty. Always adds resourceType and resourceOrder, and
     * adds thumbnail, size, description and extraInfo only when non-empty. For example, an image
     * at order 2 with only a URL yields resourceType 0, resourceUrl and resourceOrder 2. The local
     * path, ids, blogId and fullSize are not included.
     */
    public JsonObject asPostJsonObject() throws Exception {
        if (TextUtils.isEmpty(resourceUrl))
            throw new Exception("resourceUrl empty!");

        JsonObject resourceJson = new JsonObject();
        resourceJson.addProperty("resourceType", resourceType);
        resourceJson.addProperty("resourceUrl", resourceUrl);
        if (!TextUtils.isEmpty(resourceThumb)) {
            resourceJson.addProperty("resourceThumb", resourceThumb);
        }
        resourceJson.addProperty("resourceOrder", resourceOrder);

        if (!TextUtils.isEmpty(resourceSize)) {
            resourceJson.addProperty("resourceSize", resourceSize);
        }
        if (!TextUtils.isEmpty(resourceDescription)) {
            resourceJson.addProperty("resourceDescription", resourceDescription);
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            resourceJson.addProperty("extraInfo", extraInfo);
        }
        if (!"{}".equals(resourceJson.toString())) {
            return resourceJson;

        } else {
            return null;
        }
    }

    /**
     * Maps the type to a bracketed localized label; the action types 5 and 6 and any unknown value
     * match no branch and return null, so callers must handle null.
     */
    public String getDisplayResName() {
        String resourceName = null;
        if (resourceType == MICROBLOG_RESOURCE_TYPE_IMG) {
            resourceName = "[" + UITools.getLocaleTextResource(R.string.image) + "]";
        } else if (resourceType == MICROBLOG_RESOURCE_TYPE_VIDEO) {
            resourceName = "[" + UITools.getLocaleTextResource(R.string.video) + "]";
        } else if (resourceType == MICROBLOG_RESOURCE_TYPE_AUDIO) {
            resourceName = "[" + UITools.getLocaleTextResource(R.string.audio) + "]";
        } else if (resourceType == MICROBLOG_RESOURCE_TYPE_FILE) {
            resourceName = "[" + UITools.getLocaleTextResource(R.string.file) + "]";
        } else if (resourceType == MICROBLOG_RESOURCE_TYPE_URL) {
            resourceName = "[" + UITools.getLocaleTextResource(R.string.href) + "]";
        }
        return resourceName;
    }

    @Override
    public String toString() {
        // Prints the stored columns plus isUploaded; fullSize, isDeleted and diskModel are left
        // out.
        return "{" +
                "isUploaded=" + isUploaded +
                ", blogId='" + blogId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceType=" + resourceType +
                ", resourceThumb='" + resourceThumb + '\'' +
                ", resourceUrl='" + resourceUrl + '\'' +
                ", resourceOrder=" + resourceOrder +
                ", resourceLocal='" + resourceLocal + '\'' +
                ", resourceSize='" + resourceSize + '\'' +
                ", resourceDescription='" + resourceDescription + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", shareable=" + shareable +
                ", type='" + type + '\'' +
                '}';
    }

    /**
     * Unlike asPostJsonObject, this includes blogId, resourceId and the local path, and adds
     * fullSize only when it is non-zero. resourceSize is put without an emptiness check. Any
     * exception from put is printed, and the object filled so far is returned instead of an error.
     */
    public JSONObject parseToJsonObject() {
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(blogId)) json.put("blogId", blogId);
            if (!TextUtils.isEmpty(resourceId)) json.put("resourceId", resourceId);
            json.put("resourceType", resourceType);
            if (!TextUtils.isEmpty(resourceThumb)) json.put("resourceThumb", resourceThumb);
            if (!TextUtils.isEmpty(resourceLocal)) json.put("resourceLocal", resourceLocal);
            if (!TextUtils.isEmpty(resourceUrl)) json.put("resourceUrl", resourceUrl);
            json.put("resourceOrder", resourceOrder);
            json.put("resourceSize", resourceSize);
            if (!TextUtils.isEmpty(resourceDescription))
                json.put("resourceDescription", resourceDescription);
            if (!TextUtils.isEmpty(extraInfo)) json.put("extraInfo", extraInfo);
            if (fullSize != 0) json.put("fullSize", fullSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getDiskModel() {
        return diskModel;
    }

    public void setDiskModel(String diskModel) {
        this.diskModel = diskModel;
    }

    /**
     * RequiresApi KITKAT because java.util.Objects is available on Android only from API 19.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlogResourceModel that = (BlogResourceModel) o;
        // When both sides have a non-empty resourceId, the id alone decides, so two copies of one
        // server resource match even if their URLs or local paths differ.
        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(that.resourceId)) {
            return Objects.equals(resourceId, that.resourceId);
        } else {
            // Otherwise type, id, URL and local path must all match. For example, two unsent
            // images with the same local path, the same URL and null ids compare equal, while the
            // same image with a different path does not.
            return resourceType == that.resourceType && Objects.equals(resourceId, that.resourceId) && Objects.equals(resourceUrl, that.resourceUrl) && Objects.equals(resourceLocal, that.resourceLocal);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int hashCode() {
        // Hashes the same four fields that the fallback branch of equals compares.
        return Objects.hash(resourceId, resourceType, resourceUrl, resourceLocal);
    }
}
