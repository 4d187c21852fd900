/*
 * Represents one row of the SendPackage table: an id, a text packageModel and a createTime. Two
 * static helpers query the table through DBFlow: getList reads every row and delete removes the
 * row whose id matches. The adapter reads and writes the fields through these accessors when
 * binding.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DSendPackage extends BaseModel implements Serializable{
    private String id;
    private String packageModel;
    private Date createTime;

    /**
     * The true flag sorts ascending, so the oldest rows come first. A row saved without a
     * createTime is stored as 0 and so sorts ahead of the rest.
     */
    public static List<DSendPackage> getList(){
        return new Select().from(DSendPackage.class).orderBy(DSendPackage_Table.createTime,true).queryList();
    }

    public static void delete(String id){
        new Delete().from(DSendPackage.class).where(DSendPackage_Table.id.eq(id)).execute();
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPackageModel() {
        return packageModel;
    }
    public void setPackageModel(String packageModel) {
        this.packageModel = packageModel;
    }
    public Date getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
