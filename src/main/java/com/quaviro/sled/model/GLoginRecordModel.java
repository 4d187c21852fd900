package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;
import java.util.Date;
import java.util.List;

/**
 * An account that has logged in on this device, in the global database (LoginRecord table), for the login history.
 */
public class GLoginRecordModel extends BaseModel {
    String userId;
    String loginId;
    String userName;
    @PrimaryKey
    Date loginTime;
    String postDescription;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    /**
     * The records, latest login first.
     */
    public static List<GLoginRecordModel> loadAll() {
        return new Select().from(GLoginRecordModel.class).orderBy(GLoginRecordModel_Table.loginTime, false).queryList();
    }
}
