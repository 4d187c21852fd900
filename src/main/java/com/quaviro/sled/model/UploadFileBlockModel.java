/*
 * Describes one block of a file that is uploaded in pieces. The block is stored through DBFlow and
 * also read or written as JSON by Gson, where only fields marked @Expose take part, under their
 * snake_case names. tempFilePath, sourceFilePath, state and uploadBlockId have no @Expose, so they
 * stay local and are not serialized. Every static query starts from getDefaultForm, which selects
 * the blocks of one source file in ascending localOrder and can then be narrowed by state. clear
 * removes a file's temporary block files from disk before it deletes the file's rows.
 */
package com.quaviro.sled.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.File;
import java.util.List;

public class UploadFileBlockModel  extends BaseModel {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_ERROR = 80;//上传出错
    public static final int STATE_FINISHED = 90;

    @Expose
    @SerializedName("id")
    protected String blockId;
    @Expose
    @SerializedName("data_id")
    protected String dataId;
    @Expose
    @SerializedName("version")
    protected int version;
    @Expose
    @SerializedName("strong_hash")
    protected String strongHash;
    @Expose
    @SerializedName("weak_hash")
    protected long weakHash;
    protected String tempFilePath;
    /**
     * Sent as block_index. It is also the sort key, so the lists come back in block order.
     */
    @Expose
    @SerializedName("block_index")
    protected int localOrder;
    @Expose
    @SerializedName("block_size")
    protected long size;
    protected String sourceFilePath;
    protected int state;
    protected String uploadBlockId;

    /**
     * Deletes each block's temporary file first, while the rows still give its path, and then
     * deletes all rows of the source file. A block whose temporary file is already gone is skipped
     * without error.
     */
    public static void clear(String sourceFilePath) {
        List<UploadFileBlockModel> list = getList(sourceFilePath);
        for (UploadFileBlockModel fileBlock : list) {
            File file= new File(fileBlock.getTempFilePath());
            if(file.exists()) {
                file.delete();
            }
        }
        new Delete()
                .from(UploadFileBlockModel.class)
                .where(UploadFileBlockModel_Table.sourceFilePath.eq(sourceFilePath))
                .execute();
    }

    /**
     * A state of -1 means no state filter. Any other value adds an equality test, so
     * getDefaultForm(path, 90) yields only the finished blocks.
     */
    public static Where<UploadFileBlockModel> getDefaultForm(String sourceFilePath, int state) {
        Where<UploadFileBlockModel> where = new Select()
                .from(UploadFileBlockModel.class)
                .where(UploadFileBlockModel_Table.sourceFilePath.eq(sourceFilePath))
                .orderBy(UploadFileBlockModel_Table.localOrder, true);
        if(state != -1) {
            where.and(UploadFileBlockModel_Table.state.eq(state));
        }
        return where;
    }

    /**
     * Passes -1 so no equality filter is added, then excludes STATE_FINISHED, which keeps both
     * normal and error blocks.
     */
    public static List<UploadFileBlockModel> getUnFinishedList(String sourceFilePath) {
        return getDefaultForm(sourceFilePath, -1)
                .and(UploadFileBlockModel_Table.state.notEq(STATE_FINISHED))
                .queryList();
    }

    public static List<UploadFileBlockModel> getFinishedList(String sourceFilePath) {
        return getDefaultForm(sourceFilePath, STATE_FINISHED)
                .queryList();
    }

    public static List<UploadFileBlockModel> getList(String sourceFilePath) {
        return getDefaultForm(sourceFilePath, -1)
                .queryList();
    }

    /**
     * Returns {finished, total} from two separate queries that each load a full list. For a file
     * split into 10 blocks with 3 finished, it returns {3, 10}.
     */
    public static int[] getProgressInfo(String sourceFilePath) {
        return new int[] {getFinishedList(sourceFilePath).size(), getList(sourceFilePath).size()};
    }



    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStrongHash() {
        return strongHash;
    }

    public void setStrongHash(String strongHash) {
        this.strongHash = strongHash;
    }

    public long getWeakHash() {
        return weakHash;
    }

    public void setWeakHash(long weakHash) {
        this.weakHash = weakHash;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSourceFilePath() {
        return sourceFilePath;
    }

    public void setSourceFilePath(String sourceFilePath) {
        this.sourceFilePath = sourceFilePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUploadBlockId() {
        return uploadBlockId;
    }

    public void setUploadBlockId(String uploadBlockId) {
        this.uploadBlockId = uploadBlockId;
    }
}
