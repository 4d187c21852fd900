/*
 * Holds one collected item whose content type is one of the CONTENT_TYPE_* codes. Gson can read it
 * from JSON under either of two names for several fields. The model is passed to
 * CollectionContentFactory.parse on the first call to getCollectionContent, and the result is
 * cached. refreshByCollectionContent writes that parsed form back into content and rebuilds
 * keyword. For non-blog items it also derives itemId from sourceId and the parsed content's id.
 * toJsonObject exports a subset of the fields as a Gson tree.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import bingo.security.utils.MD5;

import com.quaviro.sled.model.collection.CollectionContent;
import com.quaviro.sled.model.collection.CollectionContentFactory;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class UnityCollectionModel extends BaseModel implements Serializable {
    private String id;

    /**
     * Gson accepts createdDate or send_time when reading and writes createdDate. The other
     * alternate names below work the same way.
     */
    @SerializedName(value = "createdDate", alternate = {"send_time"})
    private Date createdDate;

    @SerializedName(value = "sourceId", alternate = {"from_id"})
    private String sourceId;
    private String itemId;
    @SerializedName(value = "sourceType", alternate = {"from_type"})
    private int sourceType;
    @SerializedName(value = "sourceName", alternate = {"from_name"})
    private String sourceName;
    private String sourceDisplayName;
    private int contentType;
    private String content;
    @SerializedName(value = "keyword", alternate = {"brief"})
    private String keyword;

    /**
     * Free-form extra payload, left out of both toString and toJsonObject.
     */
    private Object extraData;

    /**
     * Being transient, it is skipped by serialization. After deserialization it starts as null and
     * is parsed again on first use.
     */
    protected transient CollectionContent collectionContent;

    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_VOICE = 2;
    public static final int CONTENT_TYPE_IMAGE = 3;
    public static final int CONTENT_TYPE_VIDEO = 4;
    public static final int CONTENT_TYPE_HREF = 5;
    public static final int CONTENT_TYPE_FILE = 6;
    public static final int CONTENT_TYPE_DISK = 7;
    public static final int CONTENT_TYPE_BLOG = 8;
    public static final int CONTENT_TYPE_MIX = 9;
    public static final int CONTENT_TYPE_LOCATION = 10;
    public static final int CONTENT_TYPE_COMBINE = 11;
    public static final int CONTENT_TYPE_COMMON_1 = 101;

    public UnityCollectionModel() {
    }

    /**
     * Parses only once: later calls return the cached object even if content or contentType have
     * changed since.
     */
    public CollectionContent getCollectionContent() {
        if (collectionContent == null)
            collectionContent = CollectionContentFactory.parse(this);

        return collectionContent;
    }

    /**
     * Content is rewritten from the parsed object first, then keyword and itemId are derived.
     * keyword joins source name, display name and the content's keyword with commas. With
     * sourceName Ann, no display name and keyword hi, it becomes Ann,Ann,hi, and a null part
     * appears as the text null.
     */
    public void refreshByCollectionContent() {
        CollectionContent collectionContent = getCollectionContent();
        setContent(collectionContent.toContentString());

        String subject = collectionContent.getKeyword();
        setKeyword(getSourceName() + "," + getSourceDisplayName() + "," + subject);


        if (contentType != CONTENT_TYPE_BLOG) {//博客内容不需要生成项目ID
            setItemId(greateItemId());
        }
    }

    /**
     * Concatenates sourceId with the parsed content's id and returns MD5.encrypt of that string. A
     * null sourceId contributes the text null.
     */
    protected String greateItemId() {
        CollectionContent collectionContent = getCollectionContent();
        String str = sourceId + collectionContent.getId();

        return MD5.encrypt(str);
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Falls back to sourceName when the display name is null or empty.
     */
    public String getSourceDisplayName() {
        if (TextUtils.isEmpty(sourceDisplayName))
            return sourceName;

        return sourceDisplayName;
    }

    public void setSourceDisplayName(String sourceDisplayName) {
        this.sourceDisplayName = sourceDisplayName;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public String toString() {
        return "UnityCollectionModel{" +
                "id='" + id + '\'' +
                ", itemId='" + itemId + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", sourceType=" + sourceType +
                ", sourceName='" + sourceName + '\'' +
                ", sourceDisplayName='" + sourceDisplayName + '\'' +
                ", contentType=" + contentType +
                ", content='" + content + '\'' +
                ", createdDate=" + createdDate +
                ", keyword='" + keyword + '\'' +
                '}';
    }

    /**
     * Uses the sourceDisplayName field directly rather than the fallback getter, and omits id,
     * createdDate and extraData.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemId", itemId);
        jsonObject.addProperty("sourceId", sourceId);
        jsonObject.addProperty("sourceType", sourceType);
        jsonObject.addProperty("sourceName", sourceName);
        jsonObject.addProperty("sourceDisplayName", sourceDisplayName);
        jsonObject.addProperty("contentType", contentType);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("keyword", keyword);

        return jsonObject;
    }
}
