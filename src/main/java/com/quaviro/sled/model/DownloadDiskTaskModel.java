/*
 * Stores the task side of a download in the DownloadDiskTask table: parent folder id, owner,
 * comma-joined child ids and list order. Every query goes through getFrom, which joins each task
 * row B to the DownloadDisk row A that has the same id. A supplies state, type and dates, and B
 * supplies the task columns. Root tasks have a null parentId. A folder task lists its children in
 * childrenIds, and updateDirState derives the folder's state from those children whose type is
 * 'F'.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.quaviro.sled.util.ArrayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table(name = "DownloadDiskTask")
public class DownloadDiskTaskModel extends DownloadDiskModel implements Serializable {
    /**
     * Used to split childrenIds in getTaskChildrenHierarchy.
     */
    public static final String CHILDREN_ID_JOIN_CHAR = ",";
    @Column(name = "parentId")
    protected String parentId;//父任务ID，即任务所属文件夹ID
    @Column(name = "taskOwner")
    protected String taskOwner;//用户ID
    @Column(name = "childrenIds")
    protected String childrenIds;//子项ID列表，以逗号分隔，例如：“1,2,3,4”
    @Column(name = "localOrder")
    protected int localOrder;//记录当前选中下载列表中的顺序


    /**
     * Returns the children of a parent in ascending localOrder.
     */
    public static List<DownloadDiskTaskModel> getTaskListByParentId(String parentId){
        return getFrom().where("B.parentId=?", parentId).orderBy("B.localOrder asc").execute();
    }

    /**
     * Returns every task row with this id, whatever parent it sits under.
     */
    public static List<DownloadDiskTaskModel> getTaskListById(String id){
        return getFrom().where("A.id=?", id).execute();
    }

    public static DownloadDiskTaskModel getRootTask(String id){
        return getFrom().where("A.id=? and B.parentId is null", id).executeSingle();
    }

    /**
     * A null or empty parentId selects the root row for this id.
     */
    public static DownloadDiskTaskModel getTask(String id, String parentId){
        From from = getFrom().where("A.id=?", id);
        if(TextUtils.isEmpty(parentId)){
            from.and("B.parentId is null");
        }else {
            from.and("B.parentId=?", parentId);
        }
        return from.executeSingle();
    }

    /**
     * The query has no ORDER BY, so whichever matching row the database returns first is used.
     */
    public static DownloadDiskTaskModel getFirstWaitStateDownload(String taskOwner){
        return getFrom().where("A.state=? and A.type='F' and B.taskOwner=?", STATE_NORMAL, taskOwner)
                .executeSingle();
    }

    /**
     * Also returns true when the owner has no type 'F' rows at all.
     */
    public static boolean isAllFileSuccess(String taskOwner){
        return getFrom().where("A.state<>? and A.type='F' and B.taskOwner=?", STATE_FINISHED, taskOwner)
                .count() == 0;
    }

    /**
     * 修改文件夹状态
     */
    public static void updateDirState(DownloadDiskTaskModel taskModel){
        DownloadDiskModel diskModel = DownloadDiskModel.getById(taskModel.getId());
        if(diskModel == null)
            return;
        int state = -1;
        boolean isHasError = false;
        // Only the ids listed directly in this task's childrenIds are checked, not their
        // descendants.
        List<DownloadDiskTaskModel> taskModelList = taskModel.getTaskChildrenHierarchy("F");
        for(DownloadDiskTaskModel downloadDiskTaskModel : taskModelList){
            if(downloadDiskTaskModel.getState() == DownloadDiskModel.STATE_NORMAL) {
                return;
            }
            if(downloadDiskTaskModel.getState() == DownloadDiskModel.STATE_ERROR){
                isHasError = true;
            }
        }
        if(state == -1){
            if(isHasError)
                state = DownloadDiskModel.STATE_ERROR;
            else
                state = DownloadDiskModel.STATE_FINISHED;
        }

        // The new state is saved only through the DownloadDisk row. The task object is updated in
        // memory but not saved here.
        taskModel.setState(state);
        diskModel.setState(state);
        diskModel.save();
    }

    public static List<DownloadDiskTaskModel> getRootUnFinishedList(){

        return getFrom().where("B.parentId is null and A.state<>?", STATE_FINISHED)
                .orderBy("A.createdDate desc")
                .execute();
    }

    public static List<DownloadDiskTaskModel> getRootFinishedList(){

        return getFrom().where("B.parentId is null and A.state=?", STATE_FINISHED)
                .orderBy("A.finishedDate desc")
                .execute();
    }

    public static int getRootUnFinishedCount(){
        return getFrom().where("B.parentId is null and A.state<>?", STATE_FINISHED)
                .count();
    }

    public static int getRootFinishedCount(){
        return getFrom().where("B.parentId is null and A.state=?", STATE_FINISHED)
                .count();
    }

    public static void deleteRootTask(String id){
        deleteTask(id, null);
    }

    /**
     * Removes every task row with this id under any parent. The DownloadDisk row is left in place.
     */
    public static void deleteTask(String id){
        new Delete().from(DownloadDiskTaskModel.class).where("id=?", id).execute();
    }

    /**
     * A null or empty parentId deletes only the root task row.
     */
    public static void deleteTask(String id, String parentId){
        From from = new Delete().from(DownloadDiskTaskModel.class).where("id=?", id);
        if(TextUtils.isEmpty(parentId)) {
            from.and("parentId is null");
        } else
            from.and("parentId=?", parentId);
        from.execute();
    }

    /**
     * Every query here starts from this join, so each result row carries both the DownloadDisk
     * columns and the task columns.
     */
    protected static From getFrom() {
        String taskIdName = "B.mId";
        return new Select("A.*," + taskIdName + ",B.parentId,B.taskOwner,B.childrenIds,B.localOrder")
                .from(DownloadDiskTaskModel.class).as("B")
                .join(DownloadDiskModel.class).as("A").on("A.id=B.id");
    }

    public List<DownloadDiskTaskModel> getTaskChildrenHierarchy(){

        return getTaskChildrenHierarchy(null);
    }

    /**
     * With no type given, every listed child is returned. For example, childrenIds "1,2,3" becomes
     * the condition A.id in('1','2','3'). An empty childrenIds returns an empty list without
     * running a query.
     */
    public List<DownloadDiskTaskModel> getTaskChildrenHierarchy(String type){
        if(TextUtils.isEmpty(childrenIds))
            return new ArrayList<>();
        // 转义单引号，避免拼接进SQL时被注入
        String[] ids = childrenIds.replace("'", "''").split(CHILDREN_ID_JOIN_CHAR);
        String inwhere = "'" + ArrayUtil.join(ids, "','") + "'";
        From from = getFrom().where("A.id in(" + inwhere + ")");
        // The type filter is added only when type is non-empty.
        if(!TextUtils.isEmpty(type))
            from.and("A.type=?", type);
        return from.execute();
    }

    @Override
    public void save() {
        super.save();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTaskOwner() {
        return taskOwner;
    }

    public void setTaskOwner(String taskOwner) {
        this.taskOwner = taskOwner;
    }

    public String getChildrenIds() {
        return childrenIds;
    }

    public void setChildrenIds(String childrenIds) {
        this.childrenIds = childrenIds;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }


}
