/*
 * Maps RobotsModel objects to and from the RobotsModel SQLite table for DBFlow. Writes go through
 * bindToInsertValues for ContentValues or bindToInsertStatement for prepared statements, and both
 * follow the eleven-column order of the INSERT queries. Reads go through loadFromCursor, which
 * matches columns by name. The id column is the primary key, and exists and
 * getPrimaryConditionClause both locate a row by it. Column properties and name lookup come from
 * RobotsModel_Table, so the two classes must list the same columns.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class RobotsModel_Adapter extends ModelAdapter<RobotsModel> {
    public RobotsModel_Adapter(DatabaseHolder holder) {
    
    }

    @Override
    public final Class<RobotsModel> getModelClass() {
        return RobotsModel.class;
    }

    @Override
    public final String getTableName() {
        // Returned already wrapped in backticks, the form SQLite accepts as a quoted identifier.
        return "`RobotsModel`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return RobotsModel_Table.getAllColumnProperties();
    }

    @Override
    public final void bindToInsertValues(ContentValues values, RobotsModel model) {
        // An unset string column is written explicitly as null rather than left out. An update
        // through these values therefore clears the stored column instead of keeping its old
        // value.
        if (model.id != null) {
            values.put(RobotsModel_Table.id.getCursorKey(), model.id);
        } else {
            values.putNull( RobotsModel_Table.id.getCursorKey());
        }

        if (model.name != null) {
            values.put(RobotsModel_Table.name.getCursorKey(), model.name);
        } else {
            values.putNull( RobotsModel_Table.name.getCursorKey());
        }

        if (model.icon != null) {
            values.put(RobotsModel_Table.icon.getCursorKey(), model.icon);
        } else {
            values.putNull( RobotsModel_Table.icon.getCursorKey());
        }

        if (model.creator != null) {
            values.put(RobotsModel_Table.creator.getCursorKey(), model.creator);
        } else {
            values.putNull( RobotsModel_Table.creator.getCursorKey());
        }

        if (model.groupId != null) {
            values.put(RobotsModel_Table.groupId.getCursorKey(), model.groupId);
        } else {
            values.putNull( RobotsModel_Table.groupId.getCursorKey());
        }

        if (model.groupName != null) {
            values.put(RobotsModel_Table.groupName.getCursorKey(), model.groupName);
        } else {
            values.putNull( RobotsModel_Table.groupName.getCursorKey());
        }

        if (model.sourceId != null) {
            values.put(RobotsModel_Table.sourceId.getCursorKey(), model.sourceId);
        } else {
            values.putNull( RobotsModel_Table.sourceId.getCursorKey());
        }

        if (model.sourceName != null) {
            values.put(RobotsModel_Table.sourceName.getCursorKey(), model.sourceName);
        } else {
            values.putNull( RobotsModel_Table.sourceName.getCursorKey());
        }

        if (model.sourceIcon != null) {
            values.put(RobotsModel_Table.sourceIcon.getCursorKey(), model.sourceIcon);
        } else {
            values.putNull( RobotsModel_Table.sourceIcon.getCursorKey());
        }

        if (model.webhookLink != null) {
            values.put(RobotsModel_Table.webhookLink.getCursorKey(), model.webhookLink);
        } else {
            values.putNull( RobotsModel_Table.webhookLink.getCursorKey());
        }

        // SQLite has no boolean type, so the flag is stored as INTEGER 1 or 0, and loadFromCursor
        // reads it back by comparing with 1.
        values.put(RobotsModel_Table.messagePush.getCursorKey(), model.messagePush ? 1 : 0);
    }

    @Override
    public final void bindToContentValues(ContentValues values, RobotsModel model) {
        // Updates write the same eleven columns as inserts, id included.
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, RobotsModel model, int start) {
        // Placeholder positions are 1-based and offset by start. Positions start+1 through
        // start+11 must follow the column order of the INSERT queries below, or values land in the
        // wrong columns.
        if (model.id != null) {
            statement.bindString(start + 1, model.id);
        } else {
            statement.bindNull(start + 1);
        }

        if (model.name != null) {
            statement.bindString(start + 2, model.name);
        } else {
            statement.bindNull(start + 2);
        }

        if (model.icon != null) {
            statement.bindString(start + 3, model.icon);
        } else {
            statement.bindNull(start + 3);
        }

        if (model.creator != null) {
            statement.bindString(start + 4, model.creator);
        } else {
            statement.bindNull(start + 4);
        }

        if (model.groupId != null) {
            statement.bindString(start + 5, model.groupId);
        } else {
            statement.bindNull(start + 5);
        }

        if (model.groupName != null) {
            statement.bindString(start + 6, model.groupName);
        } else {
            statement.bindNull(start + 6);
        }

        if (model.sourceId != null) {
            statement.bindString(start + 7, model.sourceId);
        } else {
            statement.bindNull(start + 7);
        }

        if (model.sourceName != null) {
            statement.bindString(start + 8, model.sourceName);
        } else {
            statement.bindNull(start + 8);
        }

        if (model.sourceIcon != null) {
            statement.bindString(start + 9, model.sourceIcon);
        } else {
            statement.bindNull(start + 9);
        }

        if (model.webhookLink != null) {
            statement.bindString(start + 10, model.webhookLink);
        } else {
            statement.bindNull(start + 10);
        }

        // Uses the same 1/0 encoding as bindToInsertValues.
        statement.bindLong(start + 11, model.messagePush ? 1 : 0);
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, RobotsModel model) {
        // A start of 0 binds positions 1 to 11, which covers the whole statement.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `RobotsModel`(`id`,`name`,`icon`,`creator`,`groupId`,`groupName`,`sourceId`,`sourceName`,`sourceIcon`,`webhookLink`,`messagePush`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `RobotsModel`(`id`,`name`,`icon`,`creator`,`groupId`,`groupName`,`sourceId`,`sourceName`,`sourceIcon`,`webhookLink`,`messagePush`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getInsertOrReplaceStatementQuery() {
        // When the id already exists, SQLite removes the old row and inserts this one, so saving a
        // model with a known id overwrites every column.
        return "INSERT OR REPLACE INTO `RobotsModel`(`id`,`name`,`icon`,`creator`,`groupId`,`groupName`,`sourceId`,`sourceName`,`sourceIcon`,`webhookLink`,`messagePush`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // id is TEXT and the only primary key, and messagePush is the single INTEGER column. IF
        // NOT EXISTS turns a repeated creation into a no-op on an existing table.
        return "CREATE TABLE IF NOT EXISTS `RobotsModel`(`id` TEXT,`name` TEXT,`icon` TEXT,`creator` TEXT,`groupId` TEXT,`groupName` TEXT,`sourceId` TEXT,`sourceName` TEXT,`sourceIcon` TEXT,`webhookLink` TEXT,`messagePush` INTEGER, PRIMARY KEY(`id`));";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, RobotsModel model) {
        {
            // getColumnIndex returns -1 when the cursor lacks the column. Both that case and SQL
            // NULL reset the field to null, so a reused model never keeps values from a previous
            // row.
            int index = cursor.getColumnIndex("id");
            if (index != -1 && !cursor.isNull(index)) {
                model.id = cursor.getString(index);
            } else {
                model.id = null;
            }
        }

        {
            int index = cursor.getColumnIndex("name");
            if (index != -1 && !cursor.isNull(index)) {
                model.name = cursor.getString(index);
            } else {
                model.name = null;
            }
        }

        {
            int index = cursor.getColumnIndex("icon");
            if (index != -1 && !cursor.isNull(index)) {
                model.icon = cursor.getString(index);
            } else {
                model.icon = null;
            }
        }

        {
            int index = cursor.getColumnIndex("creator");
            if (index != -1 && !cursor.isNull(index)) {
                model.creator = cursor.getString(index);
            } else {
                model.creator = null;
            }
        }

        {
            int index = cursor.getColumnIndex("groupId");
            if (index != -1 && !cursor.isNull(index)) {
                model.groupId = cursor.getString(index);
            } else {
                model.groupId = null;
            }
        }

        {
            int index = cursor.getColumnIndex("groupName");
            if (index != -1 && !cursor.isNull(index)) {
                model.groupName = cursor.getString(index);
            } else {
                model.groupName = null;
            }
        }

        {
            int index = cursor.getColumnIndex("sourceId");
            if (index != -1 && !cursor.isNull(index)) {
                model.sourceId = cursor.getString(index);
            } else {
                model.sourceId = null;
            }
        }

        {
            int index = cursor.getColumnIndex("sourceName");
            if (index != -1 && !cursor.isNull(index)) {
                model.sourceName = cursor.getString(index);
            } else {
                model.sourceName = null;
            }
        }

        {
            int index = cursor.getColumnIndex("sourceIcon");
            if (index != -1 && !cursor.isNull(index)) {
                model.sourceIcon = cursor.getString(index);
            } else {
                model.sourceIcon = null;
            }
        }

        {
            int index = cursor.getColumnIndex("webhookLink");
            if (index != -1 && !cursor.isNull(index)) {
                model.webhookLink = cursor.getString(index);
            } else {
                model.webhookLink = null;
            }
        }

        {
            int index = cursor.getColumnIndex("messagePush");
            if (index != -1 && !cursor.isNull(index)) {
                // Only a stored 1 reads as true. A 0, any other number such as 2, NULL or a
                // missing column all give false.
                model.messagePush = cursor.getInt(index) == 1;
            } else {
                model.messagePush = false;
            }
        }
    }

    @Override
    public final boolean exists(RobotsModel model, DatabaseWrapper wrapper) {
        // Counts the rows whose id equals the model's id; any count above zero means the row
        // exists.
        return new Select(Method.count()).from(RobotsModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final com.raizlabs.android.dbflow.sql.language.ConditionGroup getPrimaryConditionClause(RobotsModel model) {
        ConditionGroup clause = ConditionGroup.clause();
        // Looks the row up by id alone, matching PRIMARY KEY(`id`) in the creation query.
        clause.and(RobotsModel_Table.id.eq(model.id));
        return clause;
    }

    @Override
    public final RobotsModel newInstance() {
        // Uses RobotsModel's no-argument constructor. loadFromCursor sets every column field
        // afterwards.
        return new RobotsModel();
    }

    @Override
    public final BaseProperty getProperty(String name) {
        // Delegating the lookup keeps one name-to-property mapping shared by the adapter and the
        // table class.
        return RobotsModel_Table.getProperty(name);
    }
}
