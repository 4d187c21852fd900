package com.quaviro.sled.model;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.ModelHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BulletinModel implements Serializable {
    private static final long serialVersionUID = 1354412879404487392L;

    /**
     * Local broadcast action sent by notifyChange so open screens reload bulletins.
     */
    public final static String DATA_CHANGED_ACTION = "bingo.action.bullection.data_changed";

    protected String bulletinId;

    //所属的群
    protected String groupId;

    //主题
    protected String title;

    //内容
    protected String content;

    //创建时间
    protected Date createdDate;

    //创建人
    protected String createdBy;

    //创建人名称
    protected String createdName;

    //重要公告
    protected boolean isImportant;

    /**
     * Raw resource maps as received; getResourceList converts them lazily into resourceList.
     */
    protected ArrayList<Map<String, Object>> resources;

    public static void notifyChange() {
        BaseApplication.Instance.sendLocalBroadcast(new Intent(DATA_CHANGED_ACTION));
    }

    /**
     * Converts resources once and caches the result; a failed or null conversion gives an empty
     * list, which is also cached, so later changes to resources are not picked up.
     */
    public List<ResourceModel> getResourceList() {
        if (resourceList == null) {
            try {
                resourceList = ModelHelper.mapListToList(resources, ResourceModel.class);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (resourceList == null)
            resourceList = new ArrayList<>();
        return resourceList;
    }

    protected List<ResourceModel> resourceList;

    /**
     * @return the bulletionId
     */
    public String getBulletinId() {
        return bulletinId;
    }

    /**
     * @param bulletionId the bulletionId to set
     */
    public void setBulletinId(String bulletionId) {
        this.bulletinId = bulletionId;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * @return the createdDate
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * @param createdBy the createdBy to set
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * @return the resources
     */
    public ArrayList<Map<String, Object>> getResources() {
        return resources;
    }

    /**
     * @return the createdName
     */
    public String getCreatedName() {
        return createdName;
    }

    /**
     * @param createdName the createdName to set
     */
    public void setCreatedName(String createdName) {
        this.createdName = createdName;
    }

    /**
     * @param resources the resources to set
     */
    public void setResources(ArrayList<Map<String, Object>> resources) {
        this.resources = resources;
    }

    /**
     * @return the isImportance
     */
    public boolean isImportance() {
        return isImportant;
    }

    /**
     * @param isImportance the isImportance to set
     */
    public void setImportance(boolean isImportance) {
        this.isImportant = isImportance;
    }
}
