/*
 * DBFlow model recording the state of one thread of a multi-threaded download: target file path,
 * block, whether it is the last block, and bytes downloaded. The generated _Adapter and _Container
 * classes map it to the MultiThreadDownload table, whose primary key is downloadKey plus threadId.
 * getModel is the lookup for a single thread's row.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MultiThreadDownloadModel extends BaseModel implements Serializable {
    /**
     * Together with threadId this forms the table's primary key.
     */
    private String downloadKey;
    private int threadId;
    private String saveFilePath;
    private long block;
    private boolean isLastBlock;
    private long downloadedSize;

    /**
     * Queries by both key parts and returns the single match. It returns null for no match and
     * also when more than one match exists, after deleting them all. Example: two rows for key
     * "k", thread 2, are both deleted and the caller gets null, as if nothing had been stored.
     */
    public static MultiThreadDownloadModel getModel(String downloadKey, int threadId) {
        List<MultiThreadDownloadModel> models = new Select().from(MultiThreadDownloadModel.class)
                .where(MultiThreadDownloadModel_Table.downloadKey.eq(downloadKey))
                .and(MultiThreadDownloadModel_Table.threadId.eq(threadId)).queryList();
        if(models == null || models.isEmpty())
            return null;
        // duplicate records are discarded entirely
        if(models != null && models.size() > 1) {
            for(MultiThreadDownloadModel model : models) {
                model.delete();
            }
            return null;
        }
        return models.get(0);
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public void setDownloadKey(String downloadKey) {
        this.downloadKey = downloadKey;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public long getBlock() {
        return block;
    }

    public void setBlock(long block) {
        this.block = block;
    }

    public boolean isLastBlock() {
        return isLastBlock;
    }

    public void setLastBlock(boolean lastBlock) {
        isLastBlock = lastBlock;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
