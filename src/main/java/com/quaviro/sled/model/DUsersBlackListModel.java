/*
 * Keeps blocked users as table rows and filters or searches with them. isInBlackList checks one
 * userId by querying for a matching row, and getUserNotInBlackList runs that check for each user
 * in a list. getData searches the rows by name, and clearData empties the table.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.db.SqlUtils;
import com.raizlabs.android.dbflow.annotation.Index;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DUsersBlackListModel extends BaseModel implements Serializable {
    private String name;
    private String orgId;
    private String orgName;
    private String picture;
    /**
     * Indexed because isInBlackList looks rows up by userId, once per user when a list is
     * filtered.
     */
    @Index
    private String userId;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getOrgId() {
        return this.orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return this.orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /**
     * Removes every row, since the delete has no condition.
     */
    public static void clearData() {
        new Delete().from(DUsersBlackListModel.class).execute();
    }

    /**
     * A null or empty id is never treated as blocked, and no query runs for it.
     */
    public static boolean isInBlackList(String usersId) {
        if (TextUtils.isEmpty(usersId)) {
            return false;
        }
        if (new Select().from(DUsersBlackListModel.class).where(DUsersBlackListModel_Table.userId.eq(usersId)).querySingle() != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same list object when it is null or empty, otherwise a new list. Null entries
     * and blocked users are dropped, and one query runs per non-null user, so [u1, null, u2] with
     * u2 blocked gives [u1].
     */
    public static List<DUserModel> getUserNotInBlackList(List<DUserModel> users) {
        if (users == null || users.isEmpty()) {
            return users;
        }
        List<DUserModel> resultList = new ArrayList<>();
        for (DUserModel user : users) {
            if (!(user == null || isInBlackList(user.getUserId()))) {
                resultList.add(user);
            }
        }
        return resultList;
    }

    /**
     * With a non-empty key, returns rows whose name matches the LIKE pattern built by
     * SqlUtils.formatFuzzySearch. A null or empty key returns every row.
     */
    public static List<DUsersBlackListModel> getData(String key) {
        if (!TextUtils.isEmpty(key)) {
            return new Select().from(DUsersBlackListModel.class).where(DUsersBlackListModel_Table.name.like(SqlUtils.formatFuzzySearch(key))).queryList();
        }
        return new Select().from(DUsersBlackListModel.class).queryList();
    }
}
