/*
 * Stores pairs of target type and target id as rows, and offers static helpers to check, add and
 * remove a pair. The helpers keep no state of their own and act on the database directly through
 * DBFlow.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class DEmptyAvatarModel extends BaseModel {
    private String targetId;
    private int targetType;

    public static boolean isExists(int targetType, String targetId){
        // Counts the rows matching both targetType and targetId. One or more matches makes
        // isExists return true.
        long count = new Select(Method.count())
                .from(DEmptyAvatarModel.class)
                .where(DEmptyAvatarModel_Table.targetType.eq(targetType))
                .and(DEmptyAvatarModel_Table.targetId.eq(targetId))
                .count();
        return count > 0;
    }

    public static void insert(int targetType, String targetId){
        DEmptyAvatarModel model = new DEmptyAvatarModel();
        model.setTargetType(targetType);
        model.setTargetId(targetId);
        // Saves through BaseModel using a new instance that holds only the given pair.
        model.save();
    }

    public static void delete(int targetType, String targetId){
        DEmptyAvatarModel model = new DEmptyAvatarModel();
        model.setTargetType(targetType);
        model.setTargetId(targetId);
        // Deletion goes through BaseModel.delete on a new instance that carries only the two
        // fields set above, rather than on a row loaded from the table.
        model.delete();
    }


    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
