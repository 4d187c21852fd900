/*
 * Copies RobotsModel rows between a DBFlow ModelContainer, which holds values keyed by column
 * name, and SQLite. It writes the eleven columns into ContentValues or a prepared statement, reads
 * them back from a Cursor, and builds a RobotsModel from the container. Every method walks the
 * columns in the same fixed order, from id to messagePush. The statement binding uses parameter
 * positions 1 to 11, so that order must match the column order of the insert statement it fills.
 * Column keys come from RobotsModel_Table. The id column alone forms the primary-key condition,
 * which exists and toForeignKeyContainer rely on.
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

/**
 * Adapter for RobotsModel rows stored in a ModelContainer rather than in a RobotsModel instance.
 */
public class RobotsModel_Container extends ModelContainerAdapter<RobotsModel> {

    /**
     * Records each column's Java type in columnMap. Its keys are the same strings later passed to
     * getStringValue, getBoolValue, put and putDefault, so renaming a column means changing every
     * one of them.
     */
    public RobotsModel_Container(DatabaseHolder holder) {
        columnMap.put("id", String.class);
        columnMap.put("name", String.class);
        columnMap.put("icon", String.class);
        columnMap.put("creator", String.class);
        columnMap.put("groupId", String.class);
        columnMap.put("groupName", String.class);
        columnMap.put("sourceId", String.class);
        columnMap.put("sourceName", String.class);
        columnMap.put("sourceIcon", String.class);
        columnMap.put("webhookLink", String.class);
        // messagePush is the only non-String column and is declared as a primitive boolean.
        columnMap.put("messagePush", boolean.class);
    }

    @Override
    public final Class<RobotsModel> getModelClass() {
        return RobotsModel.class;
    }

    @Override
    public final String getTableName() {
        // The backticks quote the name so it can be placed directly into SQL text.
        return "`RobotsModel`";
    }

    /**
     * A null String is written with putNull rather than skipped, so the key is always present in
     * the ContentValues and the column is set to SQL NULL. For example, a container whose name is
     * null still yields a name entry holding null.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<RobotsModel, ?> modelContainer) {
        String val = modelContainer.getStringValue("id");
        if(val != null) {
            values.put(RobotsModel_Table.id.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.id.getCursorKey());
        }
        val = modelContainer.getStringValue("name");
        if(val != null) {
            values.put(RobotsModel_Table.name.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.name.getCursorKey());
        }
        val = modelContainer.getStringValue("icon");
        if(val != null) {
            values.put(RobotsModel_Table.icon.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.icon.getCursorKey());
        }
        val = modelContainer.getStringValue("creator");
        if(val != null) {
            values.put(RobotsModel_Table.creator.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.creator.getCursorKey());
        }
        val = modelContainer.getStringValue("groupId");
        if(val != null) {
            values.put(RobotsModel_Table.groupId.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.groupId.getCursorKey());
        }
        val = modelContainer.getStringValue("groupName");
        if(val != null) {
            values.put(RobotsModel_Table.groupName.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.groupName.getCursorKey());
        }
        val = modelContainer.getStringValue("sourceId");
        if(val != null) {
            values.put(RobotsModel_Table.sourceId.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.sourceId.getCursorKey());
        }
        val = modelContainer.getStringValue("sourceName");
        if(val != null) {
            values.put(RobotsModel_Table.sourceName.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.sourceName.getCursorKey());
        }
        val = modelContainer.getStringValue("sourceIcon");
        if(val != null) {
            values.put(RobotsModel_Table.sourceIcon.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.sourceIcon.getCursorKey());
        }
        val = modelContainer.getStringValue("webhookLink");
        if(val != null) {
            values.put(RobotsModel_Table.webhookLink.getCursorKey(), val);
        } else {
            values.putNull(RobotsModel_Table.webhookLink.getCursorKey());
        }
        // Read as a primitive, so there is no null branch and the column is always written.
        boolean isVal = modelContainer.getBoolValue("messagePush");
        values.put(RobotsModel_Table.messagePush.getCursorKey(), isVal);
    }

    /**
     * Delegates to bindToInsertValues, so insert and update write the same columns, including id.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<RobotsModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * SQLite parameters are 1-based, and start shifts every position so these values can follow
     * other parameters in the same statement. With start 0, id binds at 1 and messagePush at 11;
     * with start 2 they bind at 3 and 13.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<RobotsModel, ?> modelContainer, int start) {
        String val = modelContainer.getStringValue("id");
        if(val != null) {
            statement.bindString(1 + start, val);
        } else {
            statement.bindNull(1 + start);
        }
        val = modelContainer.getStringValue("name");
        if(val != null) {
            statement.bindString(2 + start, val);
        } else {
            statement.bindNull(2 + start);
        }
        val = modelContainer.getStringValue("icon");
        if(val != null) {
            statement.bindString(3 + start, val);
        } else {
            statement.bindNull(3 + start);
        }
        val = modelContainer.getStringValue("creator");
        if(val != null) {
            statement.bindString(4 + start, val);
        } else {
            statement.bindNull(4 + start);
        }
        val = modelContainer.getStringValue("groupId");
        if(val != null) {
            statement.bindString(5 + start, val);
        } else {
            statement.bindNull(5 + start);
        }
        val = modelContainer.getStringValue("groupName");
        if(val != null) {
            statement.bindString(6 + start, val);
        } else {
            statement.bindNull(6 + start);
        }
        val = modelContainer.getStringValue("sourceId");
        if(val != null) {
            statement.bindString(7 + start, val);
        } else {
            statement.bindNull(7 + start);
        }
        val = modelContainer.getStringValue("sourceName");
        if(val != null) {
            statement.bindString(8 + start, val);
        } else {
            statement.bindNull(8 + start);
        }
        val = modelContainer.getStringValue("sourceIcon");
        if(val != null) {
            statement.bindString(9 + start, val);
        } else {
            statement.bindNull(9 + start);
        }
        val = modelContainer.getStringValue("webhookLink");
        if(val != null) {
            statement.bindString(10 + start, val);
        } else {
            statement.bindNull(10 + start);
        }
        boolean isVal = modelContainer.getBoolValue("messagePush");
        // The boolean is stored as the integer 1 or 0, which loadFromCursor later reads back with
        // getInt.
        statement.bindLong(11 + start, isVal ? 1 : 0);
    }

    /**
     * Binds with no offset, so the columns take parameters 1 to 11.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<RobotsModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a COUNT query on RobotsModel filtered by the id condition and reports true when at
     * least one row matches.
     */
    @Override
    public final boolean exists(ModelContainer<RobotsModel, ?> modelContainer, DatabaseWrapper databaseWrapper) {
        return new Select(Method.count())
                .from(RobotsModel.class)
                .where(getPrimaryConditionClause(modelContainer))
                .count(databaseWrapper) > 0;
    }

    /**
     * The condition compares only the id column, so two rows count as the same record whenever
     * their ids are equal, even if every other column differs.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<RobotsModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();

        clause.and(RobotsModel_Table.id.eq(modelContainer.getStringValue("id")));
        return clause;
    }

    /**
     * Assigns the RobotsModel fields directly, not through setters, using the same typed getters
     * that the bind methods use.
     */
    @Override
    public final RobotsModel toModel(ModelContainer<RobotsModel, ?> modelContainer) {
        RobotsModel model = new RobotsModel();
        model.id = modelContainer.getStringValue("id");
        model.name = modelContainer.getStringValue("name");
        model.icon = modelContainer.getStringValue("icon");
        model.creator = modelContainer.getStringValue("creator");
        model.groupId = modelContainer.getStringValue("groupId");
        model.groupName = modelContainer.getStringValue("groupName");
        model.sourceId = modelContainer.getStringValue("sourceId");
        model.sourceName = modelContainer.getStringValue("sourceName");
        model.sourceIcon = modelContainer.getStringValue("sourceIcon");
        model.webhookLink = modelContainer.getStringValue("webhookLink");
        model.messagePush = modelContainer.getBoolValue("messagePush");
        return model;
    }

    /**
     * Columns are looked up by name, so the cursor may hold any subset of them in any order. A
     * column that is absent (index -1) or SQL NULL gets putDefault for its key instead of a value.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<RobotsModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("id");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("id", cursor.getString(index));
        } else {
            modelContainer.putDefault("id");
        }
        index = cursor.getColumnIndex("name");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("name", cursor.getString(index));
        } else {
            modelContainer.putDefault("name");
        }
        index = cursor.getColumnIndex("icon");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("icon", cursor.getString(index));
        } else {
            modelContainer.putDefault("icon");
        }
        index = cursor.getColumnIndex("creator");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("creator", cursor.getString(index));
        } else {
            modelContainer.putDefault("creator");
        }
        index = cursor.getColumnIndex("groupId");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("groupId", cursor.getString(index));
        } else {
            modelContainer.putDefault("groupId");
        }
        index = cursor.getColumnIndex("groupName");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("groupName", cursor.getString(index));
        } else {
            modelContainer.putDefault("groupName");
        }
        index = cursor.getColumnIndex("sourceId");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("sourceId", cursor.getString(index));
        } else {
            modelContainer.putDefault("sourceId");
        }
        index = cursor.getColumnIndex("sourceName");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("sourceName", cursor.getString(index));
        } else {
            modelContainer.putDefault("sourceName");
        }
        index = cursor.getColumnIndex("sourceIcon");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("sourceIcon", cursor.getString(index));
        } else {
            modelContainer.putDefault("sourceIcon");
        }
        index = cursor.getColumnIndex("webhookLink");
        if(index != -1 && !cursor.isNull(index)) {
            modelContainer.put("webhookLink", cursor.getString(index));
        } else {
            modelContainer.putDefault("webhookLink");
        }
        index = cursor.getColumnIndex("messagePush");
        if(index != -1 && !cursor.isNull(index)) {
            // Stores the int read from the cursor, the 1 or 0 written by bindToInsertStatement;
            // toModel reads it back through getBoolValue.
            modelContainer.put("messagePush", cursor.getInt(index));
        } else {
            modelContainer.putDefault("messagePush");
        }
    }

    /**
     * Copies only the id into the foreign-key container, since id is the sole column in the
     * primary-key condition.
     */
    @Override
    public final ForeignKeyContainer<RobotsModel> toForeignKeyContainer(RobotsModel model) {
        ForeignKeyContainer<RobotsModel> fkcontainer = new ForeignKeyContainer<RobotsModel>(RobotsModel.class);
        fkcontainer.put(RobotsModel_Table.id, model.id);
        return fkcontainer;
    }
}
