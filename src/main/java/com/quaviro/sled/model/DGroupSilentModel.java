/*
 * Holds one group's silence settings as a DBFlow row and decides whether a given user may send a
 * message in that group. canSendMsg combines this row's fields with the record returned by
 * DGroupModel.getById, and isSilentAndNotInLocalTime builds on its answer plus the clock. The
 * static delete and getById remove and read rows by groupId, the table's primary key.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.annotation.Index;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

public class DGroupSilentModel extends BaseModel implements Serializable {
    @Index
    private String groupId;
    private boolean groupDeleted;//群是否被删除
    private int groupSilentStatus;//群是否全体禁言，0不禁言，1禁言
    private long silentExpireTime;//禁言到指定时间点
    private long silentExpireIn;//禁言一段时长
    private boolean allowedToSpeak;//普通群员是否允许说话，true允许，false不允许

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public long getSilentExpireTime() {
        return silentExpireTime;
    }

    public void setSilentExpireTime(long silentExpireTime) {
        this.silentExpireTime = silentExpireTime;
    }

    public long getSilentExpireIn() {
        return silentExpireIn;
    }

    public void setSilentExpireIn(long silentExpireIn) {
        this.silentExpireIn = silentExpireIn;
    }

    public boolean isAllowedToSpeak() {
        return allowedToSpeak;
    }

    public void setAllowedToSpeak(boolean allowedToSpeak) {
        this.allowedToSpeak = allowedToSpeak;
    }

    private long localTime;

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public boolean isGroupDeleted() {
        return groupDeleted;
    }

    public void setGroupDeleted(boolean groupDeleted) {
        this.groupDeleted = groupDeleted;
    }

    public int getGroupSilentStatus() {
        return groupSilentStatus;
    }

    public void setGroupSilentStatus(int groupSilentStatus) {
        this.groupSilentStatus = groupSilentStatus;
    }

    /**
     * A null or empty id returns before any query is built, so no delete without a groupId filter
     * is issued.
     */
    public static void delete(String groupId){
        if(TextUtils.isEmpty(groupId))
            return;
        new Delete().from(DGroupSilentModel.class).where(DGroupSilentModel_Table.groupId.eq(groupId)).execute();
    }
    //不能发言且当前时间已超过silentExpireTime时返回true
    public boolean isSilentAndNotInLocalTime(String userId){
        // Example: canSendMsg false, silentExpireTime 1000 and current time 1500 gives true, while
        // current time 900 gives false; with silentExpireTime 0 a denied user always gets true.
        if(canSendMsg(userId)){
            return false;
        }else{
            if(System.currentTimeMillis()>silentExpireTime){
                return true;
            }else{
                return false;
            }
        }
    }
    /**
     * Milliseconds left until silentExpireTime: 5000 minus a current time of 3000 gives 2000; the
     * result turns negative once that time has passed.
     */
    public long getSilentDuration(){
        return silentExpireTime - System.currentTimeMillis();
    }

    /**
     * The checks run in a fixed order and the first decisive one wins: a missing id or deleted
     * group denies, a match with getOwnerId allows, then personal silence, isAdmin and
     * groupSilentStatus are tested in turn.
     */
    public boolean canSendMsg(String curUserId){
        if(TextUtils.isEmpty(curUserId))
            return false;
        if(TextUtils.isEmpty(groupId))
            return false;
        if(groupDeleted){
            return false;
        }
        // No group record for this groupId means the user is denied.
        DGroupModel groupModel = DGroupModel.getById(groupId);
        if(groupModel==null){
            return false;
        }
        if(curUserId.equals(groupModel.getOwnerId()))
            return true;//群主可以说话
        // Both values must be positive for this check to deny; with silentExpireTime 5000 and
        // silentExpireIn 0 it is skipped, the admin and allowedToSpeak checks also fail, and the
        // user passes only if groupSilentStatus is not 1.
        if(silentExpireTime>0 && silentExpireIn>0)//处于个人禁言时间内
            return false;
        boolean isAdmin = groupModel.isAdmin(curUserId);
        if(isAdmin && silentExpireIn<=0 && silentExpireTime<=0)//普通管理员如果不在个人禁言时间内
            return true;
        // Any groupSilentStatus other than 1 reaches the final branch and allows sending.
        if(groupSilentStatus==1) {//全群禁言中
            if(allowedToSpeak && silentExpireTime<=0 && silentExpireIn<=0){
                return true;//全群禁言中，但是是否在个人的禁言时间内
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    public static DGroupSilentModel getById(String groupId){
        if(TextUtils.isEmpty(groupId)){
            return null;
        }
        return new Select().from(DGroupSilentModel.class).where(DGroupSilentModel_Table.groupId.eq(groupId)).querySingle();
    }
}
