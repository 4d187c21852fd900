/*
 * Holds friend-request records in DBFlow, and its generated adapter keys each row by the target
 * user id plus whether this side is the receiver. The static helpers look up, list and remove rows
 * by target user through the generated ApplyFriendUserModel_Table properties. One target user can
 * therefore have two rows, one for a sent request and one for a received one, and each helper here
 * matches on targetUserId alone.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

public class ApplyFriendUserModel extends BaseModel implements Serializable {
    protected String targetUserId;
    protected boolean isReceiver;
    protected String targetUserName;
    protected String content;
    protected Date createdDate;

    /**
     * Counts rows for the user regardless of isReceiver, so a sent or a received request alone
     * makes this true.
     */
    public static boolean isExists(String targetUserId){
        return new Select(Method.count()).from(ApplyFriendUserModel.class)
                .where(ApplyFriendUserModel_Table.targetUserId.eq(targetUserId)).count()> 0;
    }

    /**
     * Returns one row for the user or null; when both a sent and a received row exist, no order
     * clause fixes which one comes back.
     */
    public static ApplyFriendUserModel get(String targetUserId){
        return new Select().from(ApplyFriendUserModel.class)
                .where(ApplyFriendUserModel_Table.targetUserId.eq(targetUserId)).querySingle();
    }

    /**
     * Returns an unexecuted query sorted by createdDate descending (false means descending), so
     * callers can add conditions or limits before running it.
     */
    public static Where<ApplyFriendUserModel> getDefaultQuery(){
        Where<ApplyFriendUserModel> query = new Select().from(ApplyFriendUserModel.class)
                .orderBy(ApplyFriendUserModel_Table.createdDate, false);
        return query;
    }

    /**
     * Deletes both the sent and the received row for this user.
     */
    public static void remove(String targetUserId){
        new Delete().from(ApplyFriendUserModel.class)
                .where(ApplyFriendUserModel_Table.targetUserId.eq(targetUserId)).execute();
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setReceiver(boolean receiver) {
        isReceiver = receiver;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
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
}
