/*
 * Does the same row mapping for `uds_modules` as UdsModule_Adapter, but reads and writes a
 * ModelContainer instead of a UdsModule object. A ModelContainer is a key-value holder addressed
 * by column name. The constructor registers each column name with its Java type in columnMap.
 * Every other method looks values up under those same seven string keys, so the keys must be spelt
 * identically everywhere. Bind positions, SQL column order and the id-only primary key match the
 * adapter's. toModel turns a container into a UdsModule, and toForeignKeyContainer turns a
 * UdsModule into a container that holds only its id.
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

public  class UdsModule_Container extends ModelContainerAdapter<UdsModule> {

    /**
     * Registers the seven column names with their Java types: String for the text columns and int
     * for type and orderNo. These keys are unquoted, unlike the table name, and must equal the
     * names passed to getStringValue, getIntValue, put and putDefault below. The holder argument
     * is not used.
     */
    public UdsModule_Container(DatabaseHolder holder) {
        columnMap.put("id", String.class);
        columnMap.put("description", String.class);
        columnMap.put("code", String.class);
        columnMap.put("name", String.class);
        columnMap.put("icon", String.class);
        columnMap.put("type", int.class);
        columnMap.put("orderNo", int.class);
    }

    @Override
    public final Class<UdsModule> getModelClass() {
        return UdsModule.class;
    }

    @Override
    public final String getTableName() {
        return "`uds_modules`";
    }

    /**
     * Reads each value from the container by column name and writes it under the cursor key from
     * UdsModule_Table. A null string becomes an explicit null entry. type and orderNo are written
     * as whatever getIntValue returns for them.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<UdsModule, ?> modelContainer) {
        String modelContainerid = modelContainer.getStringValue("id");
        if (modelContainerid != null) {
            values.put(UdsModule_Table.id.getCursorKey(), modelContainerid);
        } else {
            values.putNull(UdsModule_Table.id.getCursorKey());
        }
        String modelContainerdescription = modelContainer.getStringValue("description");
        if (modelContainerdescription != null) {
            values.put(UdsModule_Table.description.getCursorKey(), modelContainerdescription);
        } else {
            values.putNull(UdsModule_Table.description.getCursorKey());
        }
        String modelContainercode = modelContainer.getStringValue("code");
        if (modelContainercode != null) {
            values.put(UdsModule_Table.code.getCursorKey(), modelContainercode);
        } else {
            values.putNull(UdsModule_Table.code.getCursorKey());
        }
        String modelContainername = modelContainer.getStringValue("name");
        if (modelContainername != null) {
            values.put(UdsModule_Table.name.getCursorKey(), modelContainername);
        } else {
            values.putNull(UdsModule_Table.name.getCursorKey());
        }
        String modelContainericon = modelContainer.getStringValue("icon");
        if (modelContainericon != null) {
            values.put(UdsModule_Table.icon.getCursorKey(), modelContainericon);
        } else {
            values.putNull(UdsModule_Table.icon.getCursorKey());
        }
        values.put(UdsModule_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        values.put(UdsModule_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
    }

    /**
     * Update values are the same as insert values, id included.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<UdsModule, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Fills positions start+1 through start+7 in the INSERT column order: id, description, code,
     * name, icon, type, orderNo. With start 0, id lands at 1 and orderNo at 7. This order has to
     * stay in step with UdsModule_Adapter.getInsertStatementQuery, because the statement
     * placeholders follow that column list.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<UdsModule, ?> modelContainer,
                                           int start) {
        String modelContainerid = modelContainer.getStringValue("id");
        if (modelContainerid != null) {
            statement.bindString(start + 1, modelContainerid);
        } else {
            statement.bindNull(start + 1);
        }
        String modelContainerdescription = modelContainer.getStringValue("description");
        if (modelContainerdescription != null) {
            statement.bindString(start + 2, modelContainerdescription);
        } else {
            statement.bindNull(start + 2);
        }
        String modelContainercode = modelContainer.getStringValue("code");
        if (modelContainercode != null) {
            statement.bindString(start + 3, modelContainercode);
        } else {
            statement.bindNull(start + 3);
        }
        String modelContainername = modelContainer.getStringValue("name");
        if (modelContainername != null) {
            statement.bindString(start + 4, modelContainername);
        } else {
            statement.bindNull(start + 4);
        }
        String modelContainericon = modelContainer.getStringValue("icon");
        if (modelContainericon != null) {
            statement.bindString(start + 5, modelContainericon);
        } else {
            statement.bindNull(start + 5);
        }
        statement.bindLong(start + 6, modelContainer.getIntValue("type"));
        statement.bindLong(start + 7, modelContainer.getIntValue("orderNo"));
    }

    /**
     * Offset 0 makes the first placeholder receive id.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<UdsModule, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Builds the same id-only condition as getPrimaryConditionClause and returns true when at
     * least one row matches it.
     */
    @Override
    public final boolean exists(ModelContainer<UdsModule, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(UdsModule.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Only the container's id entry takes part, since id is the table's sole primary key column.
     * Two containers with the same id therefore address the same row, whatever their other values
     * are.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<UdsModule, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(UdsModule_Table.id.eq(modelContainer.getStringValue("id")));
        return clause;
    }

    /**
     * Creates a fresh UdsModule and copies all seven container entries into it through the
     * setters. The container itself is not changed. Strings pass through as they are, null
     * included, and type and orderNo take whatever getIntValue returns.
     */
    @Override
    public final UdsModule toModel(ModelContainer<UdsModule, ?> modelContainer) {
        UdsModule model = new UdsModule();
        model.setId(modelContainer.getStringValue("id"));
        model.setDescription(modelContainer.getStringValue("description"));
        model.setCode(modelContainer.getStringValue("code"));
        model.setName(modelContainer.getStringValue("name"));
        model.setIcon(modelContainer.getStringValue("icon"));
        model.setType(modelContainer.getIntValue("type"));
        model.setOrderNo(modelContainer.getIntValue("orderNo"));
        return model;
    }

    /**
     * Looks up each column by name. When the cursor lacks the column (index -1) or its value is
     * SQL NULL, putDefault is called for that key instead of put, so every key has an entry after
     * loading. type and orderNo are read with getInt, matching the int types registered in the
     * constructor.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<UdsModule, ?> modelContainer) {
        int indexid = cursor.getColumnIndex("id");
        if(indexid != -1 && !cursor.isNull(indexid)) {
            modelContainer.put("id", cursor.getString(indexid));
        } else {
            modelContainer.putDefault("id");
        }
        int indexdescription = cursor.getColumnIndex("description");
        if(indexdescription != -1 && !cursor.isNull(indexdescription)) {
            modelContainer.put("description", cursor.getString(indexdescription));
        } else {
            modelContainer.putDefault("description");
        }
        int indexcode = cursor.getColumnIndex("code");
        if(indexcode != -1 && !cursor.isNull(indexcode)) {
            modelContainer.put("code", cursor.getString(indexcode));
        } else {
            modelContainer.putDefault("code");
        }
        int indexname = cursor.getColumnIndex("name");
        if(indexname != -1 && !cursor.isNull(indexname)) {
            modelContainer.put("name", cursor.getString(indexname));
        } else {
            modelContainer.putDefault("name");
        }
        int indexicon = cursor.getColumnIndex("icon");
        if(indexicon != -1 && !cursor.isNull(indexicon)) {
            modelContainer.put("icon", cursor.getString(indexicon));
        } else {
            modelContainer.putDefault("icon");
        }
        int indextype = cursor.getColumnIndex("type");
        if(indextype != -1 && !cursor.isNull(indextype)) {
            modelContainer.put("type", cursor.getInt(indextype));
        } else {
            modelContainer.putDefault("type");
        }
        int indexorderNo = cursor.getColumnIndex("orderNo");
        if(indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
            modelContainer.put("orderNo", cursor.getInt(indexorderNo));
        } else {
            modelContainer.putDefault("orderNo");
        }
    }

    /**
     * Builds a container that holds only the model's id under the id property. That is enough to
     * identify the row by its primary key. The model's other fields are not copied into it.
     */
    @Override
    public final ForeignKeyContainer<UdsModule> toForeignKeyContainer(UdsModule model) {
        ForeignKeyContainer<UdsModule> modelContainer = new ForeignKeyContainer<>(UdsModule.class);
        modelContainer.put(UdsModule_Table.id, model.getId());
        return modelContainer;
    }


}
