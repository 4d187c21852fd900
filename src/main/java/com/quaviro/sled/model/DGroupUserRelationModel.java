/*
 * Represents one membership row that links a user to a group, with role, display names, mute
 * settings and an enable flag, and offers static lookups over that table. isExists and querySingle
 * match a single row by the groupId and userId pair, and getNickName builds on querySingle to
 * choose a display name. getDefaultQuery builds the member-list query. It joins relation rows to
 * the user table and orders them with the logged-in user first, then by role and name. It can also
 * narrow them by the enable flag and a search term. isChecked and isDeleted are in-memory flags
 * that the adapter neither writes nor reads.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class DGroupUserRelationModel extends BaseModel implements Serializable {
    private String groupId;
    private String userId;
    private String name;
    private int memberRole;
    private Date lastUpdatedDate;
    /**
     * A new instance starts at 1. A row loaded with this column missing or NULL sets it to 0, and
     * the same holds for silentStatus.
     */
    private int status = 1;
    /**
     * Gson reads and writes this field under the JSON key isEnable, and the table stores it in the
     * isUserEnable column as 1 or 0.
     */
    @SerializedName("isEnable")
    protected boolean isUserEnable;
    protected int silentStatus = 1;
    protected long silentExpireTime = 0;

    protected String nickName;

    public static boolean isExists(String groupId, String userId) {
        // The two ids form the table's composite primary key, so the count is only ever 0 or 1.
        boolean exists = new Select(Method.count()).from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .count() > 0;
        return exists;
    }

    public static DGroupUserRelationModel querySingle(String groupId, String userId) {
        DGroupUserRelationModel relationModel = new Select().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .querySingle();
        return relationModel;
    }

    public static Where<DGroupUserRelationModel> getDefaultQuery(String groupId, String where) {
        return getDefaultQuery(groupId, where, new NameAlias("user"), new NameAlias("groupUserRela"));
    }

    /**
     * Only the relation alias's columns are selected, so each result row loads as this model. The
     * left outer join keeps members that have no user row and exposes the user table's namePinYin
     * and keyword for searching. Extra conditions must use the same aliases.
     */
    public static Where<DGroupUserRelationModel> getDefaultQuery(String groupId, String where, NameAlias userAliase, NameAlias groupUserRelaAliase) {
        String loginId = SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();

        Where<DGroupUserRelationModel> query = new StringSelect(String.format("%s.*", groupUserRelaAliase.getAliasName()))
                .from(DGroupUserRelationModel.class).as(groupUserRelaAliase.getAliasName())
                .leftOuterJoin(DUserModel.class).as(userAliase.getAliasName())
                .on(DGroupUserRelationModel_Table.userId.withTable(groupUserRelaAliase)
                        .eq(DUserModel_Table.userId.withTable(userAliase)))
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                ;
        // Sort keys apply in this order: the logged-in user's row first (the comparison yields 1
        // and sorts descending), then owners (role 2), then admins (role 1), then relation name
        // ascending. For example, logged-in member C, owner B and plain members D and A come out
        // as C, B, A, D.
        query.orderBy(OrderBy.fromString(String.format("%1$s.userId='"+loginId+"' desc,memberRole=2 desc,memberRole=1 desc,%1$s.name asc", groupUserRelaAliase.getAliasName())));

        //查询被禁用的用户设置是否通过
        if (!SystemConfigModel.isShowDisableUser()) {
            // When disabled users are not to be shown, only rows whose enable flag is true remain.
            ConditionGroup conditionGroup = ConditionGroup.clause();
            conditionGroup.or(DGroupUserRelationModel_Table.isUserEnable.eq(true));
            query.and(conditionGroup);
        }

        // A null or empty search term leaves the group query as is. Otherwise a row must match the
        // group and be like the formatted term in at least one of the three columns.
        if(!TextUtils.isEmpty(where)) {
            String value = SqlUtils.formatFuzzySearch(where);
            ConditionGroup orConditionGroup = ConditionGroup.clause();
            orConditionGroup.or(DGroupUserRelationModel_Table.name.withTable(groupUserRelaAliase).like(value));
            orConditionGroup.or(DUserModel_Table.namePinYin.withTable(userAliase).like(value));
            orConditionGroup.or(DUserModel_Table.keyword.withTable(userAliase).like(value));

            query.and(orConditionGroup);
        }

        return query;
    }

    /**
     * 获取群里自己给别人取得备注名称
     * @param groupID   群组ID
     * @param userId   对方用户ID
     * @param userName  当没备注时显示的名称
     */
    public static String getNickName(String groupID, String userId, String userName){
        String name = null;
        DGroupUserRelationModel relationModel = DGroupUserRelationModel.querySingle(groupID, userId);
        if(relationModel != null){
            name = relationModel.getNickName();
        }

        // A missing row and a null or empty nickname both fall back to userName, which may itself
        // be null.
        if(TextUtils.isEmpty(name)){
            name = userName;
        }

        return name;
    }

    protected boolean isChecked;

    /**
     * Role 1 means admin and role 2 means owner, the same values the member list sorts on. A NULL
     * role loads as 0, which is neither.
     */
    public boolean isAdmin() {
        return memberRole == 1;
    }

    public boolean isOwner() {
        return memberRole == 2;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    protected boolean isDeleted;

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(int memberRole) {
        this.memberRole = memberRole;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUserEnable() {
        return isUserEnable;
    }

    public void setUserEnable(boolean userEnable) {
        isUserEnable = userEnable;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public long getSilentExpireTime() {
        return silentExpireTime;
    }

    public void setSilentExpireTime(long silentExpireTime) {
        this.silentExpireTime = silentExpireTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
