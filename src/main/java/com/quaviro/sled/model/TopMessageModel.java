/*
 * Stores top messages per conversation, keyed by talkWithId, in the TopMessage table, and answers
 * the queries around them: latest entry, counts, and lists ordered newest first by createdDate.
 * Rows are keyed by msgId and linked through refId. Deletion by deleteWithRefId is soft and only
 * sets isDeleted, so getCount, getList and the one-argument getUnreadedList still include deleted
 * rows, while the WithoutDeleted counts and the two-argument getUnreadedList exclude them.
 * clearDuplicateModel removes rows whose msgId equals their refId, but only when a sibling row
 * with the same refId has a different msgId.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "TopMessage")
public class TopMessageModel extends Model implements Serializable {

    private static final long serialVersionUID = -303481469170869443L;

    @Column(name = "msgId")
    @Key
    protected String msgId;

    @Column(name = "refId")
    protected String refId;

    @Column(name = "title")
    protected String title;

    @Column(name = "talkWithId")
    protected String talkWithId;

    /**
     * The boolean columns default to 0 in the table, which is the value the queries compare
     * against in isReaded=0 and isDeleted=0.
     */
    @Column(name = "isReaded", defalut = "0")
    protected boolean isReaded;

    @Column(name = "isDeleted", defalut = "0")
    protected boolean isDeleted;

    @Column(name = "createdDate")
    protected Date createdDate;

    @Column(name = "isUpdate", defalut = "0")
    protected boolean isUpdate;

    @Column(name = "isImportant", defalut = "0")
    protected boolean isImportant;

    @Column(name = "actionParams")
    protected String actionParams;

    /**
     * Newest row for the conversation whether deleted or not, or null when it has none.
     */
    public static TopMessageModel getLast(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=?", talkWithId)
                .orderBy("createdDate desc").executeSingle();
    }

    public static int getCount(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=?", talkWithId).count();
    }

    public static int getCountWithoutDeleted(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=? and isDeleted=0", talkWithId).count();
    }

    public static int getUnreadedCountWithoutDeleted(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=? and isDeleted=0 and isReaded=0", talkWithId).count();
    }

    public static List<TopMessageModel> getList(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=?", talkWithId)
                .orderBy("createdDate desc").execute();
    }

    public static List<TopMessageModel> getUnreadedList(String talkWithId){
        return new Select().from(TopMessageModel.class).where("talkWithId=? and isReaded=0", talkWithId)
                .orderBy("createdDate desc").execute();
    }

    /**
     * @param talkWithId
     * @param ignoreMsgModel 忽略的未读消息
     * @return
     */
    public static List<TopMessageModel> getUnreadedList(String talkWithId, TopMessageModel ignoreMsgModel){
        // Without an ignore model, this returns all unread, non-deleted rows. Otherwise it also
        // drops rows whose refId equals the ignored model's refId, and rows with a null refId drop
        // out too, because NULL NOT IN (...) is not true in SQL.
        if(ignoreMsgModel == null)
            return new Select().from(TopMessageModel.class)
                    .where("talkWithId=? and isReaded=0 and isDeleted=0", talkWithId)
                    .orderBy("createdDate desc").execute();
        return new Select().from(TopMessageModel.class).where("talkWithId=? and isReaded=0 and isDeleted=0 and refId not in(?)",
                talkWithId, ignoreMsgModel.getRefId())
                .orderBy("createdDate desc").execute();
    }

    public static TopMessageModel getByMsgId(String msgId){
        return new Select().from(TopMessageModel.class).where("msgId=?", msgId).executeSingle();
    }

    /**
     * With no ordering, which row comes back is unspecified when several rows share the refId.
     */
    public static TopMessageModel getByRefId(String refId){
        return new Select().from(TopMessageModel.class).where("refId=?", refId).executeSingle();
    }

    public static void clearDuplicateModel(String refId){
        List<TopMessageModel> models= new Select().from(TopMessageModel.class).where("refId=?", refId).execute();
        List<TopMessageModel> realModels = new ArrayList<>();
        List<TopMessageModel> deleteModels = new ArrayList<>();

        // With fewer than two rows there is nothing to deduplicate, so both lists stay empty and
        // nothing is deleted.
        if(models != null && models.size() >= 2){

            for(TopMessageModel model : models){

                // Rows whose msgId equals their refId are deletion candidates; other rows with
                // both ids present count as real; null rows or rows missing either id are ignored.
                if(model != null && !TextUtils.isEmpty(model.msgId)
                        && !TextUtils.isEmpty(model.refId)
                        && model.msgId.equals(model.refId)){
                    deleteModels.add(model);
                }else if(model != null && !TextUtils.isEmpty(model.msgId)
                        && !TextUtils.isEmpty(model.refId)){
                    realModels.add(model);
                }
            }
        }

        // Deletes only when at least one real row remains, so a refId whose rows all have msgId
        // equal to refId is left alone; e.g. rows (msgId A, refId A) and (msgId B, refId A) leave
        // only the second.
        if(!realModels.isEmpty() && !deleteModels.isEmpty()) {
            for (TopMessageModel model : deleteModels) {
                model.delete();
            }
        }

    }


    public static void deleteWithRefId(String refId){
        // This is a soft delete that marks and saves the row while keeping it in the table; only
        // the one row returned by getByRefId is marked, even if others share the refId.
        TopMessageModel topMessageModel = getByRefId(refId);
        if(topMessageModel != null){
            topMessageModel.setDeleted(true);
            topMessageModel.save();
        }
    }


    public static void  resetImportant(){
        // Clears isImportant on every row in the table, across all conversations.
        new  Update(TopMessageModel.class).set("isImportant=0").execute();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isImportant() {
        return isImportant;
    }

    public void setImportant(boolean important) {
        isImportant = important;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }
}
