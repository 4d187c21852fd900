package com.quaviro.sled.model;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.util.SharedPrefManager;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat group, stored in the Groups table; its members are DGroupUserRelationModel rows.
 */
public class DGroupModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Local broadcast sent when one group has changed; the extra "groupId" names it.
     */
    public static final String GROUP_SINGLE_CHANGED = "com.quaviro.sled.GROUP_SINGLE_CHANGED";

    @PrimaryKey
    protected String groupId;
    protected String name;
    protected String avatar;
    protected int type;
    protected boolean isPublic;
    protected String ownerId;
    protected String notes;
    protected Date lastUpdatedDate;
    protected boolean isThirdGroup;
    protected int maxMemberCount;
    protected String eCode;
    protected boolean isForceReceive;
    protected int bulletinCount;
    protected int bulletinShowType;
    protected int msgReceiveType;
    protected String keyword;
    protected String actionParams;
    protected Date lastUpdatedDateOnServer;
    protected String relatedAccountId;
    protected String relatedAccountName;
    protected boolean isSticky;
    protected boolean isEnableFaceMsg;
    protected String bulletinId;
    protected String title;
    protected boolean showBulletinList;
    protected int silentStatus;
    protected String templateId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public boolean isThirdGroup() {
        return isThirdGroup;
    }

    public void setThirdGroup(boolean isThirdGroup) {
        this.isThirdGroup = isThirdGroup;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public boolean isForceReceive() {
        return isForceReceive;
    }

    public void setForceReceive(boolean isForceReceive) {
        this.isForceReceive = isForceReceive;
    }

    public int getBulletinCount() {
        return bulletinCount;
    }

    public void setBulletinCount(int bulletinCount) {
        this.bulletinCount = bulletinCount;
    }

    public int getBulletinShowType() {
        return bulletinShowType;
    }

    public void setBulletinShowType(int bulletinShowType) {
        this.bulletinShowType = bulletinShowType;
    }

    public int getMsgReceiveType() {
        return msgReceiveType;
    }

    public void setMsgReceiveType(int msgReceiveType) {
        this.msgReceiveType = msgReceiveType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public Date getLastUpdatedDateOnServer() {
        return lastUpdatedDateOnServer;
    }

    public void setLastUpdatedDateOnServer(Date lastUpdatedDateOnServer) {
        this.lastUpdatedDateOnServer = lastUpdatedDateOnServer;
    }

    public String getRelatedAccountId() {
        return relatedAccountId;
    }

    public void setRelatedAccountId(String relatedAccountId) {
        this.relatedAccountId = relatedAccountId;
    }

    public String getRelatedAccountName() {
        return relatedAccountName;
    }

    public void setRelatedAccountName(String relatedAccountName) {
        this.relatedAccountName = relatedAccountName;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    public boolean isEnableFaceMsg() {
        return isEnableFaceMsg;
    }

    public void setEnableFaceMsg(boolean isEnableFaceMsg) {
        this.isEnableFaceMsg = isEnableFaceMsg;
    }

    public String getBulletinId() {
        return bulletinId;
    }

    public void setBulletinId(String bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowBulletinList() {
        return showBulletinList;
    }

    public void setShowBulletinList(boolean showBulletinList) {
        this.showBulletinList = showBulletinList;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /** Set by the server on a group that was deleted; read by the group sync, not stored. */
    protected boolean isDeleted;

    public boolean isDeleted() {
        return isDeleted;
    }

    protected transient boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isOwner(String userId) {
        return userId != null && userId.equals(ownerId);
    }

    public boolean isAdmin(String userId) {
        DGroupUserRelationModel relation = DGroupUserRelationModel.querySingle(groupId, userId);
        return relation != null && relation.getMemberRole() == 1;
    }

    public boolean hasUser(String userId) {
        return DGroupUserRelationModel.querySingle(groupId, userId) != null;
    }

    public void removeUser(String userId) {
        new Delete().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .execute();
    }

    public List<DGroupUserRelationModel> getUsers() {
        return new Select().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId)).queryList();
    }

    public long getMemberCountFromDb() {
        return new Select(Method.count()).from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId)).count();
    }

    public boolean hasGroupTemplate() {
        return !TextUtils.isEmpty(templateId);
    }

    /**
     * The whole group is muted (silentStatus 1).
     */
    public boolean isAllMute() {
        return silentStatus == 1;
    }

    /**
     * Messages of the group arrive without notification (msgReceiveType 1).
     */
    public boolean isNoDisturbing() {
        return msgReceiveType == 1;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId).put("name", name).put("avatar", avatar).put("type", type)
                    .put("isPublic", isPublic).put("ownerId", ownerId).put("notes", notes)
                    .put("maxMemberCount", maxMemberCount).put("eCode", eCode).put("msgReceiveType", msgReceiveType)
                    .put("relatedAccountId", relatedAccountId).put("relatedAccountName", relatedAccountName)
                    .put("isSticky", isSticky).put("title", title).put("silentStatus", silentStatus)
                    .put("templateId", templateId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static DGroupModel getById(String groupId) {
        if (TextUtils.isEmpty(groupId))
            return null;
        return new Select().from(DGroupModel.class).where(DGroupModel_Table.groupId.eq(groupId)).querySingle();
    }

    public static boolean isExists(String groupId) {
        return getById(groupId) != null;
    }

    /**
     * The type of a local group, or -1 when it is unknown.
     */
    public static int getType(String groupId) {
        DGroupModel group = getById(groupId);
        return group == null ? -1 : group.getType();
    }

    /**
     * Deletes the group and its member rows.
     */
    public static void delete(String groupId) {
        if (TextUtils.isEmpty(groupId))
            return;
        new Delete().from(DGroupUserRelationModel.class).where(DGroupUserRelationModel_Table.groupId.eq(groupId)).execute();
        new Delete().from(DGroupModel.class).where(DGroupModel_Table.groupId.eq(groupId)).execute();
    }

    public static void sendGroupChangedBroadcast(String groupId) {
        Intent intent = new Intent(GROUP_SINGLE_CHANGED);
        intent.putExtra("groupId", groupId);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * The groups (alias groupAlias) the logged-in user is a member of (relation alias
     * relationAlias) whose name or keyword matches keyword, by name.
     */
    public static Where<DGroupModel> getMyGroupQuery(String keyword, NameAlias groupAlias, NameAlias relationAlias) {
        String loginId = SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();
        Where<DGroupModel> query = new StringSelect(String.format("%s.*", groupAlias.getAliasName()))
                .from(DGroupModel.class).as(groupAlias.getAliasName())
                .leftOuterJoin(DGroupUserRelationModel.class).as(relationAlias.getAliasName())
                .on(DGroupModel_Table.groupId.withTable(groupAlias).eq(DGroupUserRelationModel_Table.groupId.withTable(relationAlias)))
                .where(DGroupUserRelationModel_Table.userId.withTable(relationAlias).eq(loginId));
        if (!TextUtils.isEmpty(keyword)) {
            String value = SqlUtils.formatFuzzySearch(keyword);
            ConditionGroup group = ConditionGroup.clause();
            group.or(DGroupModel_Table.name.withTable(groupAlias).like(value));
            group.or(DGroupModel_Table.keyword.withTable(groupAlias).like(value));
            query.and(group);
        }
        query.orderBy(DGroupModel_Table.name.withTable(groupAlias), true);
        return query;
    }
}
