/*
 * Maps DevelopRemoteUrlHistoryModel to the `DevelopRemoteUrlHistory` SQLite table for DBFlow. It
 * binds the two fields into ContentValues or prepared statements, reads them back from a Cursor,
 * and supplies the SQL that creates the table and inserts rows. Dates go through the DateConverter
 * taken from the DatabaseHolder and are stored as INTEGER values, and a null in either field is
 * written as SQL NULL. Existence checks and row conditions are keyed on url, the table's only
 * primary key column.
 */
package com.quaviro.app.develop;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public final class DevelopRemoteUrlHistoryModel_Adapter extends ModelAdapter<DevelopRemoteUrlHistoryModel> {
    /**
     * Fetched once from the holder; it turns a Date into a Long for storage and a Long back into a
     * Date when loading.
     */
    private final DateConverter dateConverter;

    public DevelopRemoteUrlHistoryModel_Adapter(DatabaseHolder holder) {
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DevelopRemoteUrlHistoryModel> getModelClass() {
        return DevelopRemoteUrlHistoryModel.class;
    }

    public final String getTableName() {
        return "`DevelopRemoteUrlHistory`";
    }

    public final IProperty[] getAllColumnProperties() {
        return DevelopRemoteUrlHistoryModel_Table.getAllColumnProperties();
    }

    /**
     * Keys are the cursor column names; a null field gets an explicit putNull, so the column is
     * written as NULL rather than left out.
     */
    public final void bindToInsertValues(ContentValues contentValues, DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel) {
        if (developRemoteUrlHistoryModel.url != null) {
            contentValues.put(DevelopRemoteUrlHistoryModel_Table.url.getCursorKey(), developRemoteUrlHistoryModel.url);
        } else {
            contentValues.putNull(DevelopRemoteUrlHistoryModel_Table.url.getCursorKey());
        }

        // Only a non-null Date is converted, and the converter's Long result is checked for null
        // again before it is stored.
        java.lang.Long refdateConverterlastUsedDate = null;
        if (developRemoteUrlHistoryModel.lastUsedDate != null) {
            refdateConverterlastUsedDate = dateConverter.getDBValue(developRemoteUrlHistoryModel.lastUsedDate);
        }
        if (refdateConverterlastUsedDate != null) {
            contentValues.put(DevelopRemoteUrlHistoryModel_Table.lastUsedDate.getCursorKey(), refdateConverterlastUsedDate);
        } else {
            contentValues.putNull(DevelopRemoteUrlHistoryModel_Table.lastUsedDate.getCursorKey());
        }

    }

    public final void bindToContentValues(ContentValues contentValues, DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel) {
        bindToInsertValues(contentValues, developRemoteUrlHistoryModel);
    }

    /**
     * Bind positions are 1-based and offset by startBindArg: url goes to startBindArg+1 and
     * lastUsedDate to startBindArg+2. With the offset 0 used by bindToStatement, url binds to 1
     * and the date to 2, matching the two placeholders of the insert query.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel, int startBindArg) {
        if (developRemoteUrlHistoryModel.url != null) {
            statement.bindString(startBindArg + 1, developRemoteUrlHistoryModel.url);
        } else {
            statement.bindNull(startBindArg + 1);
        }

        java.lang.Long refdateConverterlastUsedDate = null;
        if (developRemoteUrlHistoryModel.lastUsedDate != null) {
            refdateConverterlastUsedDate = dateConverter.getDBValue(developRemoteUrlHistoryModel.lastUsedDate);
        }
        if (refdateConverterlastUsedDate != null) {
            statement.bindLong(startBindArg + 2, refdateConverterlastUsedDate);
        } else {
            statement.bindNull(startBindArg + 2);
        }

    }

    public final void bindToStatement(DatabaseStatement statement, DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel) {
        bindToInsertStatement(statement, developRemoteUrlHistoryModel, 0);
    }

    public final String getInsertStatementQuery() {
        // The column order here must match the bind positions above: url first, lastUsedDate
        // second.
        return "INSERT INTO `DevelopRemoteUrlHistory`(`url`,`lastUsedDate`) VALUES (?,?)";
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `DevelopRemoteUrlHistory`(`url`,`lastUsedDate`) VALUES (?,?)";
    }

    public final String getCreationQuery() {
        // url is the primary key, so the table holds at most one row per URL; lastUsedDate holds
        // the converter's Long as INTEGER.
        return "CREATE TABLE IF NOT EXISTS `DevelopRemoteUrlHistory`(`url` TEXT,`lastUsedDate` INTEGER, PRIMARY KEY(`url`));";
    }

    public final void loadFromCursor(Cursor cursor, DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel) {
        // Columns are found by name; a missing column (-1) or SQL NULL sets the field to null, so
        // a reused model keeps no value from an earlier row.
        int index_url = cursor.getColumnIndex("url");
        if (index_url != -1 && !cursor.isNull(index_url)) {
            developRemoteUrlHistoryModel.url = cursor.getString(index_url);
        } else {
            developRemoteUrlHistoryModel.url = null;
        }

        int index_lastUsedDate = cursor.getColumnIndex("lastUsedDate");
        if (index_lastUsedDate != -1 && !cursor.isNull(index_lastUsedDate)) {
            developRemoteUrlHistoryModel.lastUsedDate = dateConverter.getModelValue(cursor.getLong(index_lastUsedDate));
        } else {
            developRemoteUrlHistoryModel.lastUsedDate = null;
        }

    }

    public final boolean exists(DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel, DatabaseWrapper wrapper) {
        // Counts rows that share this model's url; any count above zero means the row exists.
        return new Select(Method.count()).from(DevelopRemoteUrlHistoryModel.class).where(getPrimaryConditionClause(developRemoteUrlHistoryModel)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(DevelopRemoteUrlHistoryModel developRemoteUrlHistoryModel) {
        ConditionGroup clause = ConditionGroup.clause();
        // The clause holds only url, because it is the table's only primary key column.
        clause.and(DevelopRemoteUrlHistoryModel_Table.url.eq(developRemoteUrlHistoryModel.url));
        return clause;
    }

    public final DevelopRemoteUrlHistoryModel newInstance() {
        return new DevelopRemoteUrlHistoryModel();
    }

    public final BaseProperty getProperty(String s) {
        return DevelopRemoteUrlHistoryModel_Table.getProperty(s);
    }

}
