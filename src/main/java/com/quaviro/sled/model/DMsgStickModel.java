/*
 * A persisted row keyed by stickId that records a stick time and an integer type, with static
 * helpers to fetch or delete one row by that key. DMsgStickModel_Adapter reads and writes these
 * protected fields directly to move them between the model and the table.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class DMsgStickModel extends BaseModel {

    /**
     * querySingle gives null when no row has this stickId, so callers must handle a null result.
     */
    public static DMsgStickModel getById(String stickId){
        return new Select().from(DMsgStickModel.class)
                .where(DMsgStickModel_Table.stickId.eq(stickId))
                .querySingle();
    }

    /**
     * Deletes by key without loading the row first. A key with no row deletes nothing.
     */
    public static void delete(String stickId){
        new Delete().from(DMsgStickModel.class)
                .where(DMsgStickModel_Table.stickId.eq(stickId)).execute();
    }

    @PrimaryKey
    protected String stickId;

    protected Date stickTime;

    /**
     * Starts at 0, which is also the value the adapter loads when the column is NULL or absent.
     */
    protected int type = 0;

    public String getStickId() {
        return stickId;
    }

    public void setStickId(String stickId) {
        this.stickId = stickId;
    }

    public Date getStickTime() {
        return stickTime;
    }

    public void setStickTime(Date stickTime) {
        this.stickTime = stickTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
