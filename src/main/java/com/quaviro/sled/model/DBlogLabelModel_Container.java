/*
 * Moves BlogLabelModel rows between SQLite and a ModelContainer, a key-value holder addressed by
 * column name. Values read by loadFromCursor go into the container, toModel turns the container
 * into a DBlogLabelModel, and the bind methods write the container back into ContentValues or a
 * prepared statement. labelId alone acts as the primary key for exists, getPrimaryConditionClause
 * and toForeignKeyContainer. Column keys and bind positions come from DBlogLabelModel_Table, so
 * both files must list the same seven columns.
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

public class DBlogLabelModel_Container extends ModelContainerAdapter<DBlogLabelModel> {

    /**
     * Records each column's Java type in columnMap, using Integer.TYPE and Boolean.TYPE so the int
     * and boolean columns are typed as primitives rather than boxed values.
     */
    public DBlogLabelModel_Container(DatabaseHolder databaseHolder) {
        this.columnMap.put("labelId", String.class);
        this.columnMap.put("labelName", String.class);
        this.columnMap.put("labelOrder", Integer.TYPE);
        this.columnMap.put("naviType", Integer.TYPE);
        this.columnMap.put("isSystem", Boolean.TYPE);
        this.columnMap.put("isTab", Boolean.TYPE);
        this.columnMap.put("labelDescription", String.class);
    }

    public final Class<DBlogLabelModel> getModelClass() {
        return DBlogLabelModel.class;
    }

    public final String getTableName() {
        // The backticks keep the table name quoted when it is placed into SQL.
        return "`BlogLabelModel`";
    }

    /**
     * Each String column gets an explicit putNull when the container holds null, so the key is
     * still present. The int and boolean columns are put directly with no null check.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DBlogLabelModel, ?> model) {
        String container;
        container = model.getStringValue("labelId");
        if (container != null) {
            values.put(DBlogLabelModel_Table.labelId.getCursorKey(), container);
        } else {
            values.putNull(DBlogLabelModel_Table.labelId.getCursorKey());
        }

        container = model.getStringValue("labelName");
        if (container != null) {
            values.put(DBlogLabelModel_Table.labelName.getCursorKey(), container);
        } else {
            values.putNull(DBlogLabelModel_Table.labelName.getCursorKey());
        }

        // Both int columns go through getIntValue, and the two boolean columns below go through
        // getBoolValue.
        values.put(DBlogLabelModel_Table.labelOrder.getCursorKey(), model.getIntValue("labelOrder"));
        values.put(DBlogLabelModel_Table.naviType.getCursorKey(), model.getIntValue("naviType"));
        values.put(DBlogLabelModel_Table.isSystem.getCursorKey(), model.getBoolValue("isSystem"));
        values.put(DBlogLabelModel_Table.isTab.getCursorKey(), model.getBoolValue("isTab"));

        container = model.getStringValue("labelDescription");
        if (container != null) {
            values.put(DBlogLabelModel_Table.labelDescription.getCursorKey(), container);
        } else {
            values.putNull(DBlogLabelModel_Table.labelDescription.getCursorKey());
        }
    }

    /**
     * Delegates to the insert mapping, so updates and inserts write the same seven columns.
     */
    public final void bindToContentValues(ContentValues contentValues, ModelContainer<DBlogLabelModel, ?> model) {
        bindToInsertValues(contentValues, model);
    }

    /**
     * Bind positions are 1-based and offset by start. With start 0, labelId binds at 1, labelName
     * at 2 and so on up to labelDescription at 7. Passing start 3 shifts them to 4 through 10, so
     * a caller can bind these columns after other parameters.
     */
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ModelContainer<DBlogLabelModel, ?> model, int start) {
        String container;
        container = model.getStringValue("labelId");
        if (container != null) {
            databaseStatement.bindString(start + 1, container);
        } else {
            databaseStatement.bindNull(start + 1);
        }

        container = model.getStringValue("labelName");
        if (container != null) {
            databaseStatement.bindString(start + 2, container);
        } else {
            databaseStatement.bindNull(start + 2);
        }

        databaseStatement.bindLong(start + 3, (long) model.getIntValue("labelOrder"));
        databaseStatement.bindLong(start + 4, (long) model.getIntValue("naviType"));
        // Booleans are bound as 1 for true and 0 for false.
        databaseStatement.bindLong(start + 5, model.getBoolValue("isSystem") ? 1 : 0);
        databaseStatement.bindLong(start + 6, model.getBoolValue("isTab") ? 1 : 0);

        container = model.getStringValue("labelDescription");
        if (container != null) {
            databaseStatement.bindString(start + 7, container);
        } else {
            databaseStatement.bindNull(start + 7);
        }
    }

    /**
     * An offset of 0 puts the seven values at positions 1 through 7.
     */
    public final void bindToStatement(DatabaseStatement databaseStatement, ModelContainer<DBlogLabelModel, ?> model) {
        bindToInsertStatement(databaseStatement, model, 0);
    }

    /**
     * Counts the rows whose labelId matches the container's labelId and reports a match when the
     * count is greater than zero.
     */
    public final boolean exists(ModelContainer<DBlogLabelModel, ?> model, DatabaseWrapper databaseWrapper) {
        return new Select(Method.count()).from(DBlogLabelModel.class).where(getPrimaryConditionClause(model)).count(databaseWrapper) > 0;
    }

    /**
     * Only labelId is used, so two containers with the same labelId refer to the same row whatever
     * their other values are.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DBlogLabelModel, ?> model) {
        ConditionGroup conditions = ConditionGroup.clause();
        conditions.and(DBlogLabelModel_Table.labelId.eq(model.getStringValue("labelId")));
        return conditions;
    }

    public final DBlogLabelModel toModel(ModelContainer<DBlogLabelModel, ?> model) {
        DBlogLabelModel labelModel = new DBlogLabelModel();
        labelModel.labelId = model.getStringValue("labelId");
        labelModel.labelName = model.getStringValue("labelName");
        labelModel.labelOrder = model.getIntValue("labelOrder");
        // naviType is set through setNaviType, while every other column is assigned straight to
        // its field.
        labelModel.setNaviType(model.getIntValue("naviType"));
        labelModel.isSystem = model.getBoolValue("isSystem");
        labelModel.isTab = model.getBoolValue("isTab");
        labelModel.labelDescription = model.getStringValue("labelDescription");
        return labelModel;
    }

    /**
     * A column that is absent from the cursor (index -1) and a column that is SQL NULL are handled
     * the same way: putDefault is called for that key. A cursor from a partial projection
     * therefore still fills all seven keys.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DBlogLabelModel, ?> model) {
        int index;

        index = cursor.getColumnIndex("labelId");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("labelId", cursor.getString(index));
        } else {
            model.putDefault("labelId");
        }

        index = cursor.getColumnIndex("labelName");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("labelName", cursor.getString(index));
        } else {
            model.putDefault("labelName");
        }

        index = cursor.getColumnIndex("labelOrder");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("labelOrder", cursor.getInt(index));
        } else {
            model.putDefault("labelOrder");
        }

        index = cursor.getColumnIndex("naviType");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("naviType", cursor.getInt(index));
        } else {
            model.putDefault("naviType");
        }

        index = cursor.getColumnIndex("isSystem");
        if (index != -1 && !cursor.isNull(index)) {
            // Boolean columns are read with getInt, so the container stores the integer held in
            // the row rather than a Boolean.
            model.put("isSystem", cursor.getInt(index));
        } else {
            model.putDefault("isSystem");
        }

        index = cursor.getColumnIndex("isTab");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("isTab", cursor.getInt(index));
        } else {
            model.putDefault("isTab");
        }

        index = cursor.getColumnIndex("labelDescription");
        if (index != -1 && !cursor.isNull(index)) {
            model.put("labelDescription", cursor.getString(index));
        } else {
            model.putDefault("labelDescription");
        }
    }

    /**
     * Only labelId is copied into the foreign key container, because that value alone identifies
     * the referenced row.
     */
    public final ForeignKeyContainer<DBlogLabelModel> toForeignKeyContainer(DBlogLabelModel labelModel) {
        ForeignKeyContainer<DBlogLabelModel> container = new ForeignKeyContainer<>(DBlogLabelModel.class);
        container.put(DBlogLabelModel_Table.labelId, labelModel.labelId);
        return container;
    }
}
