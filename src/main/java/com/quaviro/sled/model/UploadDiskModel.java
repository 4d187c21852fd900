/*
 * Persists upload jobs in the ActiveAndroid table UploadDisk, one row per pair of local file path
 * and target directory. The static queries split rows by the state column. A row counts as
 * finished only when state equals STATE_FINISHED, and every other value, STATE_ERROR included,
 * counts as unfinished. save fills an empty id from that path pair before handing the row to the
 * inherited save, so the same pair identifies the row and finds it again through getSingle,
 * isExists and delete. Callers move a job along by setting its state, message and dates and
 * calling save again.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name = "UploadDisk")
public class UploadDiskModel extends DiskModel implements Serializable{

    /**
     * Only 90 is tested by the queries below, so 0 and 80 both fall into the unfinished lists and
     * counts, and a failed upload stays listed there until its state becomes 90 or its row is
     * deleted.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_ERROR = 80;//上传出错
    public static final int STATE_FINISHED = 90;
    @Column(name = "localPath")
    protected String localPath;
    @Column(defalut = "0", name = "state")
    protected int state;

    /**
     * Newest jobs come first, ordered on the createdDate column, which is filled when the object
     * is built.
     */
    public static List<UploadDiskModel> getUnFinishedList() {
        return new Select()
                .from(UploadDiskModel.class)
                .where("state<>?", STATE_FINISHED)
                .orderBy("createdDate desc")
                .execute();
    }

    /**
     * Ordered on the finishedDate column, which stores the finishDate field, with the most
     * recently finished job first.
     */
    public static List<UploadDiskModel> getFinishedList() {
        return new Select()
                .from(UploadDiskModel.class)
                .where("state=?", STATE_FINISHED)
                .orderBy("finishedDate desc")
                .execute();
    }

    public static int getUnFinishedCount() {
        return new Select()
                .from(UploadDiskModel.class)
                .where("state<>?", STATE_FINISHED)
                .count();
    }

    public static int getFinishedCount() {
        return new Select()
                .from(UploadDiskModel.class)
                .where("state=?", STATE_FINISHED)
                .count();
    }

    /**
     * Matches on both columns, so the same local file queued for two target directories gives two
     * separate rows.
     */
    public static UploadDiskModel getSingle(String localPath, String targetDir) {
        return new Select()
                .from(UploadDiskModel.class)
                .where("localPath=? and targetDir=?", localPath, targetDir)
                .executeSingle();
    }

    public static boolean isExists(String localPath, String targetDir) {
        int count = new Select()
                .from(UploadDiskModel.class)
                .where("localPath=? and targetDir=?", localPath, targetDir)
                .count();
        return count > 0;
    }

    /**
     * Removes every row for the pair, whatever its state.
     */
    public static void delete(String localPath, String targetDir) {
        new Delete()
                .from(UploadDiskModel.class)
                .where("localPath=? and targetDir=?", localPath, targetDir)
                .execute();
    }

    public static void delete(String refDiskId) {
        new Delete()
                .from(UploadDiskModel.class)
                .where("refDiskId=?", refDiskId)
                .execute();
    }

    /**
     * An id that is already set is kept. Otherwise it becomes getKey(), so a new job for
     * /sdcard/a.jpg and /photos is saved with the id /sdcard/a.jpg_/photos.
     */
    @Override
    public void save() {
        if(TextUtils.isEmpty(id)) {
            id = getKey();
        }
        super.save();
    }

    /**
     * Plain string concatenation: a null localPath or targetDir appears as the text null in the
     * key.
     */
    public String getKey() {
        return localPath + "_" + targetDir;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getStateMessage() {
        return stateMessage;
    }

    public void setStateMessage(String stateMessage) {
        this.stateMessage = stateMessage;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public void setTargetDir(String targetDir) {
        this.targetDir = targetDir;
    }


    /**
     * Returns rename when ondup is null or empty, so callers get a value even for rows saved
     * without one.
     */
    public String getOndup() {
        if(TextUtils.isEmpty(ondup)) {
            return "rename";
        }
        return ondup;
    }

    public void setOndup(String ondup) {
        this.ondup = ondup;
    }

    public String getRefDiskId() {
        return refDiskId;
    }

    public void setRefDiskId(String refDiskId) {
        this.refDiskId = refDiskId;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    @Column(name = "ondup")
    protected String ondup;
    @Column(name = "refDiskId")
    protected String refDiskId;
    /**
     * Filled at construction, so a job gets a creation time without any setter call.
     */
    @Column(name = "createdDate")
    protected Date createdDate = new Date();
    @Column(name = "finishedDate")
    protected Date finishDate;
    @Column(name = "stateMessage")
    protected String stateMessage;
    @Column(name = "targetDir")
    protected String targetDir;
    @Column(name = "lastModified")
    protected long lastModified;
    @Column(name = "uploadId")
    protected String uploadId;
}
