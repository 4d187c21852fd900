/*
 * Maps the seven columns of the LocationShareMember table between a DBFlow model container,
 * Android ContentValues, a prepared DatabaseStatement, a Cursor and a DLocationShareMemberModel
 * object. Writes go through bindToInsertValues or bindToInsertStatement, and the content-value and
 * statement entry points reuse them. Reads fill the container column by column in loadFromCursor,
 * and toModel then copies the container into a new model. The row key used by exists,
 * getPrimaryConditionClause and toForeignKeyContainer is userId alone, so row identity does not
 * depend on sessionId. Column names and Property constants come from
 * DLocationShareMemberModel_Table.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DLocationShareMemberModel_Container extends ModelContainerAdapter<DLocationShareMemberModel> {

    /**
     * Registers each column name with its Java type. String columns use String.class, while
     * longitude, latitude and compassDegress use the primitive Double.TYPE and Float.TYPE,
     * matching the getDbleValue and getFltValue reads below.
     */
    public  DLocationShareMemberModel_Container(DatabaseHolder holder) {
        columnMap.put("sessionId", String.class);
        columnMap.put("userId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("eCode", String.class);
        columnMap.put("longitude", Double.TYPE);
        columnMap.put("latitude", Double.TYPE);
        columnMap.put("compassDegress", Float.TYPE);
    }

    @Override
    public final Class<DLocationShareMemberModel> getModelClass() {
        return DLocationShareMemberModel.class;
    }

    @Override
    public final String getTableName() {
        // The table name differs from the class name and is returned already back-quoted for use
        // in SQL.
        return "`LocationShareMember`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // The four string columns may be null, so each is written either as its value or as an
        // explicit SQL NULL through putNull. The three numeric columns are put directly, with no
        // null branch.
        String sessionIdValue = modelContainer.getStringValue("sessionId");
        String userIdValue = modelContainer.getStringValue("userId");
        String nameValue = modelContainer.getStringValue("name");
        String eCodeValue = modelContainer.getStringValue("eCode");
        if (sessionIdValue != null) {
            values.put(DLocationShareMemberModel_Table.sessionId.getCursorKey(), sessionIdValue);
        } else {
            values.putNull(DLocationShareMemberModel_Table.sessionId.getCursorKey());
        }
        if (userIdValue != null) {
            values.put(DLocationShareMemberModel_Table.userId.getCursorKey(), userIdValue);
        } else {
            values.putNull(DLocationShareMemberModel_Table.userId.getCursorKey());
        }
        if (nameValue != null) {
            values.put(DLocationShareMemberModel_Table.name.getCursorKey(), nameValue);
        } else {
            values.putNull(DLocationShareMemberModel_Table.name.getCursorKey());
        }
        if (eCodeValue != null) {
            values.put(DLocationShareMemberModel_Table.eCode.getCursorKey(), eCodeValue);
        } else {
            values.putNull(DLocationShareMemberModel_Table.eCode.getCursorKey());
        }
        values.put(DLocationShareMemberModel_Table.longitude.getCursorKey(), modelContainer.getDbleValue("longitude"));
        values.put(DLocationShareMemberModel_Table.latitude.getCursorKey(), modelContainer.getDbleValue("latitude"));
        values.put(DLocationShareMemberModel_Table.compassDegress.getCursorKey(), modelContainer.getFltValue("compassDegress"));
    }

    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Updates reuse the insert binding, so content values always carry all seven columns,
        // including the userId key.
        bindToInsertValues(values, modelContainer);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DLocationShareMemberModel, ?> modelContainer, int start) {
        String sessionIdValue = modelContainer.getStringValue("sessionId");
        String userIdValue = modelContainer.getStringValue("userId");
        String nameValue = modelContainer.getStringValue("name");
        String eCodeValue = modelContainer.getStringValue("eCode");
        if (sessionIdValue != null) {
            statement.bindString(start + 1, sessionIdValue);
        } else {
            statement.bindNull(start + 1);
        }
        if (userIdValue != null) {
            statement.bindString(start + 2, userIdValue);
        } else {
            statement.bindNull(start + 2);
        }
        if (nameValue != null) {
            statement.bindString(start + 3, nameValue);
        } else {
            statement.bindNull(start + 3);
        }
        if (eCodeValue != null) {
            statement.bindString(start + 4, eCodeValue);
        } else {
            statement.bindNull(start + 4);
        }
        statement.bindDouble(start + 5, modelContainer.getDbleValue("longitude"));
        statement.bindDouble(start + 6, modelContainer.getDbleValue("latitude"));
        // The float compass value is widened to double for bindDouble; for example 45.5f binds as
        // 45.5.
        statement.bindDouble(start + 7, modelContainer.getFltValue("compassDegress"));
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Passes start 0 so the columns bind to parameters 1 through 7.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    @Override
    public final boolean exists(ModelContainer<DLocationShareMemberModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Counts rows whose userId matches the container's userId, and any count above zero means
        // the row exists. Two members with the same userId in different sessions therefore match
        // the same condition.
        return new Select(Method.count()).from(DLocationShareMemberModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only userId forms the key; sessionId is not part of the match.
        clause.and(DLocationShareMemberModel_Table.userId.eq(modelContainer.getStringValue("userId")));
        return clause;
    }

    @Override
    public final DLocationShareMemberModel toModel(ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        DLocationShareMemberModel model = new DLocationShareMemberModel();
        model.setSessionId(modelContainer.getStringValue("sessionId"));
        model.setUserId(modelContainer.getStringValue("userId"));
        model.setName(modelContainer.getStringValue("name"));
        model.setECode(modelContainer.getStringValue("eCode"));
        model.setLongitude(modelContainer.getDbleValue("longitude"));
        model.setLatitude(modelContainer.getDbleValue("latitude"));
        model.setCompassDegress(modelContainer.getFltValue("compassDegress"));
        return model;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Each column is looked up by name. When the cursor lacks the column (index -1) or holds
        // SQL NULL, putDefault is called for that key instead of reading. A projection that omits,
        // say, latitude still leaves a latitude entry in the container.
        int columnIndex = cursor.getColumnIndex("sessionId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("sessionId");
        } else {
            modelContainer.put("sessionId", cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("userId");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("userId");
        } else {
            modelContainer.put("userId", cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("eCode");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("longitude");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("longitude");
        } else {
            // Numeric reads are boxed before they are put in the container.
            modelContainer.put("longitude", Double.valueOf(cursor.getDouble(columnIndex)));
        }
        columnIndex = cursor.getColumnIndex("latitude");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("latitude");
        } else {
            modelContainer.put("latitude", Double.valueOf(cursor.getDouble(columnIndex)));
        }
        columnIndex = cursor.getColumnIndex("compassDegress");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            modelContainer.putDefault("compassDegress");
        } else {
            modelContainer.put("compassDegress", Float.valueOf(cursor.getFloat(columnIndex)));
        }
    }

    @Override
    public final ForeignKeyContainer<DLocationShareMemberModel> toForeignKeyContainer(DLocationShareMemberModel model) {
        // A foreign-key reference to this model carries only userId, matching the primary
        // condition above.
        ForeignKeyContainer foreignKeyContainer = new ForeignKeyContainer(DLocationShareMemberModel.class);
        foreignKeyContainer.put(DLocationShareMemberModel_Table.userId, model.getUserId());
        return foreignKeyContainer;
    }
}
