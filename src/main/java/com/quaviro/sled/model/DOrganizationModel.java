package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.quaviro.sled.db.SqlUtils;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An organisation (department) of the directory, stored in the Organization table; parentId
 * builds the tree, users belong to it through DUserOrgRelationModel (or their orgId).
 */
public class DOrganizationModel extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @PrimaryKey
    protected String orgId;
    protected String name;
    protected String fullName;
    protected String keyword;
    protected String parentId;
    protected String code;
    protected String fullcode;
    protected String telephone;
    protected String email;
    protected int orderNo;
    protected String notes;
    protected boolean enableChat;
    protected Date lastUpdatedDate;
    protected String orgNum;
    protected boolean isHidden;
    protected boolean isBranch;
    protected boolean isAdmin;
    protected int bulletinCount;
    protected int msgReceiveType;
    protected int type;
    /**
     * Number of users of the organisation and those under it, as the server reports it
     * (api/org/getOrgById with isCount); not stored.
     */
    protected int userCount;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFullcode() {
        return fullcode;
    }

    public void setFullcode(String fullcode) {
        this.fullcode = fullcode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isEnableChat() {
        return enableChat;
    }

    public void setEnableChat(boolean enableChat) {
        this.enableChat = enableChat;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isBranch() {
        return isBranch;
    }

    public void setBranch(boolean isBranch) {
        this.isBranch = isBranch;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public int getBulletinCount() {
        return bulletinCount;
    }

    public void setBulletinCount(int bulletinCount) {
        this.bulletinCount = bulletinCount;
    }

    public int getMsgReceiveType() {
        return msgReceiveType;
    }

    public void setMsgReceiveType(int msgReceiveType) {
        this.msgReceiveType = msgReceiveType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    protected transient boolean isChecked;

    public boolean isChecked() {
        return isChecked;
    }

    public int getUserCount() {
        return userCount;
    }

    public long getChildUserCount() {
        return DUserOrgRelationModel.getUserCount(orgId);
    }

    public long getChildOrgCount() {
        return new Select(Method.count()).from(DOrganizationModel.class)
                .where(DOrganizationModel_Table.parentId.eq(orgId)).count();
    }

    public long getChildOrgAndUserCount() {
        return getChildOrgCount() + getChildUserCount();
    }

    /**
     * Chat with the organisation is open to its own members when the organisation enables it.
     */
    public boolean isChatEnableForUser(DUserModel userModel) {
        if (!enableChat || userModel == null)
            return false;
        return orgId.equals(userModel.getOrgId()) || DUserOrgRelationModel.isExists(orgId, userModel.getUserId());
    }

    public static DOrganizationModel getById(String orgId) {
        if (TextUtils.isEmpty(orgId))
            return null;
        return new Select().from(DOrganizationModel.class).where(DOrganizationModel_Table.orgId.eq(orgId)).querySingle();
    }

    /**
     * The type of a local organisation, or -1 when it is unknown.
     */
    public static int getType(String orgId) {
        DOrganizationModel org = getById(orgId);
        return org == null ? -1 : org.getType();
    }

    /**
     * Organisations matching keyword (name, full name or keyword), in directory order.
     */
    public static Where<DOrganizationModel> getDefaultQuery(String keyword, boolean excludeHidden) {
        Where<DOrganizationModel> query = new Select().from(DOrganizationModel.class).where();
        if (!TextUtils.isEmpty(keyword)) {
            String value = SqlUtils.formatFuzzySearch(keyword);
            ConditionGroup group = ConditionGroup.clause();
            group.or(DOrganizationModel_Table.name.like(value));
            group.or(DOrganizationModel_Table.fullName.like(value));
            group.or(DOrganizationModel_Table.keyword.like(value));
            query.and(group);
        }
        if (excludeHidden)
            query.and(DOrganizationModel_Table.isHidden.eq(false));
        query.orderBy(OrderBy.fromString("orderNo asc,name asc"));
        return query;
    }

    public static Where<DOrganizationModel> getDefaultQuery(String keyword) {
        return getDefaultQuery(keyword, false);
    }

    public static Where<DOrganizationModel> getChildOrganQuery(String keyword, String parentId) {
        Where<DOrganizationModel> query = getDefaultQuery(keyword, false);
        query.and(TextUtils.isEmpty(parentId) ? DOrganizationModel_Table.parentId.isNull() : DOrganizationModel_Table.parentId.eq(parentId));
        return query;
    }

    /**
     * Every organisation below orgId, depth first; orgId itself first when includeSelf.
     */
    public static List<DOrganizationModel> getChildOrgRecurrence(String orgId, boolean includeSelf) {
        List<DOrganizationModel> result = new ArrayList<>();
        if (includeSelf) {
            DOrganizationModel self = getById(orgId);
            if (self != null)
                result.add(self);
        }
        for (DOrganizationModel child : getChildOrganQuery(null, orgId).queryList()) {
            if (child.getOrgId() == null || child.getOrgId().equals(orgId))
                continue;
            result.addAll(getChildOrgRecurrence(child.getOrgId(), true));
        }
        return result;
    }

    /**
     * The names from the top organisation down to orgId, joined with "/"; null when orgId is not
     * stored.
     */
    public static String getFullOrganPath(String orgId) {
        List<String> names = new ArrayList<>();
        DOrganizationModel org = getById(orgId);
        // the depth bound stops at a parent loop in bad data
        while (org != null && names.size() < 64) {
            names.add(0, org.getName());
            if (TextUtils.isEmpty(org.getParentId()) || org.getParentId().equals(org.getOrgId()))
                break;
            org = getById(org.getParentId());
        }
        return names.isEmpty() ? null : TextUtils.join("/", names);
    }

    public static void sendOrgChangedBroadcast(String orgId) {
        Model.notifyDChange(DOrganizationModel.class, orgId);
    }
}
