/*
 * Stores user-to-organization membership rows and answers membership questions from them: whether
 * a pair is linked, which relation rows or organizations a user has, and how many or which users
 * an organization has. Each static query builds a DBFlow Select, with DUserOrgRelationModel_Table
 * supplying the column properties. getOrgsByUserId goes on to load the matching DOrganizationModel
 * rows. getUserCount falls back to counting DUserModel rows when no organization is given.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.Index;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DUserOrgRelationModel extends BaseModel {
    private boolean isDeleted;
    private Date lastUpdatedDate;
    private int orderNo;
    /**
     * orgId and userId are indexed because each query on this table filters on one or both of
     * them.
     */
    @Index
    private String orgId;
    private String relaId;
    @Index
    private String userId;

    public boolean isDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getRelaId() {
        return this.relaId;
    }

    public void setRelaId(String relaId) {
        this.relaId = relaId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Date getLastUpdatedDate() {
        return this.lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public int getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * True when at least one relation row links the pair. Several rows for the same pair still
     * give a single true.
     */
    public static boolean isExists(String orgId, String userId) {
        return new Select(Method.count()).from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.orgId.eq(orgId)).and(DUserOrgRelationModel_Table.userId.eq(userId)).count() > 0;
    }

    /**
     * Returns null rather than an empty list when userId is empty. A user with no rows gets
     * whatever queryList returns for no matches.
     */
    public static List<DUserOrgRelationModel> getByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        return new Select().from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.userId.eq(userId)).queryList();
    }

    /**
     * Returns null, not an empty list, when userId is empty or the user has no relation rows, so
     * callers must null-check.
     */
    public static List<DOrganizationModel> getOrgsByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        List<DUserOrgRelationModel> relationList = new Select().from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.userId.eq(userId)).queryList();
        if (relationList == null || relationList.isEmpty()) {
            return null;
        }
        // Collects each distinct orgId once, in first-seen order. For relations to A, B and then A
        // again, the list becomes [A, B].
        List<String> orgsId = new ArrayList<>();
        for (int i = 0; i < relationList.size(); i++) {
            String orgId = relationList.get(i).getOrgId();
            if (!orgsId.contains(orgId)) {
                orgsId.add(orgId);
            }
        }
        if (orgsId.isEmpty()) {
            return null;
        }
        // Loads only the organizations whose orgId is in the collected list, sorted by orderNo and
        // then by name, both ascending. An orgId with no organization row drops out, so the result
        // can be shorter than the id list.
        return new Select().from(DOrganizationModel.class).orderBy(DOrganizationModel_Table.orderNo, true).orderBy(DOrganizationModel_Table.name, true).and(DOrganizationModel_Table.orgId.in(orgsId)).queryList();
    }

    public static long getUserCount(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            // Without an organization, count the users that have none
            return new Select(Method.count()).from(DUserModel.class).where(DUserModel_Table.orgId.isNull()).count();
        }
        // Counts relation rows, so a user linked twice to the same organization under different
        // relaIds counts twice.
        return new Select(Method.count()).from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.orgId.eq(orgId)).count();
    }

    public static List<String> getUserIds(String orgId) {
        if (TextUtils.isEmpty(orgId)) {
            return null;
        }
        List<DUserOrgRelationModel> relationModels = new Select().from(DUserOrgRelationModel.class).where(DUserOrgRelationModel_Table.orgId.eq(orgId)).and(DUserOrgRelationModel_Table.orgId.isNotNull()).queryList();
        if (relationModels == null || relationModels.isEmpty()) {
            return null;
        }
        // Holds one entry per relation row in query order, so a repeated user, or a null userId
        // stored in a row, passes through unchanged.
        List<String> userIds = new LinkedList<>();
        for (int i = 0; i < relationModels.size(); i++) {
            userIds.add(relationModels.get(i).getUserId());
        }
        return userIds;
    }
}
