package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A file the user saved to the device, by local path, in the global database (FileInfo table).
 */
public class GSaveFileInfoModel extends BaseModel {
    @PrimaryKey
    String localPath;
    String fileName;
    long size;

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public static GSaveFileInfoModel getByLocalPath(String localPath) {
        return new Select().from(GSaveFileInfoModel.class).where(GSaveFileInfoModel_Table.localPath.eq(localPath)).querySingle();
    }
}
