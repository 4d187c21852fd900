/*
 * Maps BusinessConfigsModel to the BusinessConfigs SQLite table for DBFlow. It names the table,
 * supplies the create and insert SQL, binds the six string fields (id, code, name, value,
 * securityLevel, eCode) into ContentValues or prepared statements, and reads them back from a
 * cursor. The bind methods and the SQL texts share one column order, so positions stay aligned
 * only if both change together. Rows are identified by id alone, and both the primary key clause
 * and the existence check rely on that.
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

/**
 * This is generated code. Please do not modify. This
 * class is generated to the Model specified in {@link BusinessConfigsModel}
 * <p>
 * Adapter that handles all {@link Model} operations with {@link SQLiteDatabase}.
 */
public final class BusinessConfigsModel_Adapter extends ModelAdapter<BusinessConfigsModel> {

    /**
     * Creates an Adapter with a {@link DatabaseHolder}.
     *
     * @param databaseHolder
     */
    public BusinessConfigsModel_Adapter(DatabaseHolder databaseHolder) {
    }

    @Override
    public final Class<BusinessConfigsModel> getModelClass() {
        return BusinessConfigsModel.class;
    }

    @Override
    public final String getTableName() {
        // Backquoted so that the name is quoted the same way as in the SQL texts below.
        return "`BusinessConfigs`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        // The column list comes from the companion BusinessConfigsModel_Table class, which also
        // supplies each column's cursor key and the property lookup.
        return BusinessConfigsModel_Table.getAllColumnProperties();
    }

    /**
     * Puts all six keys every time and writes an explicit null when a getter returns null, so
     * unset columns are set to NULL rather than left out.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, BusinessConfigsModel model) {
        if (model.getId() != null) {
            values.put(BusinessConfigsModel_Table.id.getCursorKey(), model.getId());
        } else {
            values.putNull(BusinessConfigsModel_Table.id.getCursorKey());
        }

        if (model.getCode() != null) {
            values.put(BusinessConfigsModel_Table.code.getCursorKey(), model.getCode());
        } else {
            values.putNull(BusinessConfigsModel_Table.code.getCursorKey());
        }

        if (model.getName() != null) {
            values.put(BusinessConfigsModel_Table.name.getCursorKey(), model.getName());
        } else {
            values.putNull(BusinessConfigsModel_Table.name.getCursorKey());
        }

        if (model.getValue() != null) {
            values.put(BusinessConfigsModel_Table.value.getCursorKey(), model.getValue());
        } else {
            values.putNull(BusinessConfigsModel_Table.value.getCursorKey());
        }

        if (model.getSecurityLevel() != null) {
            values.put(BusinessConfigsModel_Table.securityLevel.getCursorKey(), model.getSecurityLevel());
        } else {
            values.putNull(BusinessConfigsModel_Table.securityLevel.getCursorKey());
        }

        if (model.getECode() != null) {
            values.put(BusinessConfigsModel_Table.eCode.getCursorKey(), model.getECode());
        } else {
            values.putNull(BusinessConfigsModel_Table.eCode.getCursorKey());
        }

    }

    @Override
    public final void bindToContentValues(ContentValues values, BusinessConfigsModel model) {
        // Update values are the same as insert values, so an update also rewrites id and every
        // other column, nulls included.
        bindToInsertValues(values, model);
    }

    /**
     * Binds in the column order of the INSERT texts, offset by start. With start 0, id goes to
     * parameter 1 and eCode to parameter 6, and a null getter binds SQL NULL.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, BusinessConfigsModel model, int start) {
        if (model.getId() != null) {
            statement.bindString(start + 1, model.getId());
        } else {
            statement.bindNull(start + 1);
        }

        if (model.getCode() != null) {
            statement.bindString(start + 2, model.getCode());
        } else {
            statement.bindNull(start + 2);
        }

        if (model.getName() != null) {
            statement.bindString(start + 3, model.getName());
        } else {
            statement.bindNull(start + 3);
        }

        if (model.getValue() != null) {
            statement.bindString(start + 4, model.getValue());
        } else {
            statement.bindNull(start + 4);
        }

        if (model.getSecurityLevel() != null) {
            statement.bindString(start + 5, model.getSecurityLevel());
        } else {
            statement.bindNull(start + 5);
        }

        if (model.getECode() != null) {
            statement.bindString(start + 6, model.getECode());
        } else {
            statement.bindNull(start + 6);
        }

    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, BusinessConfigsModel model) {
        // Uses offset 0 because the insert SQL has exactly these six placeholders.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `BusinessConfigs`(`id`,`code`,`name`,`value`,`securityLevel`,`eCode`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `BusinessConfigs`(`id`,`code`,`name`,`value`,`securityLevel`,`eCode`) VALUES (?,?,?,?,?,?)";
    }

    /**
     * When the id clashes, the existing row is replaced whole by the new values.
     */
    @Override
    public final String getInsertOrReplaceStatementQuery() {
        return "INSERT OR REPLACE INTO `BusinessConfigs`(`id`,`code`,`name`,`value`,`securityLevel`,`eCode`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Every column is TEXT and id is the primary key; IF NOT EXISTS makes repeated creation
        // harmless.
        return "CREATE TABLE IF NOT EXISTS `BusinessConfigs`(`id` TEXT,`code` TEXT,`name` TEXT,`value` TEXT,`securityLevel` TEXT,`eCode` TEXT, PRIMARY KEY(`id`));";
    }

    @Override
    public final void loadFromCursor(Cursor cursor, BusinessConfigsModel model) {
        // A column missing from the cursor gives index -1 and is treated like SQL NULL, so loading
        // from a partial projection sets the omitted fields to null instead of keeping earlier
        // values.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1 && !cursor.isNull(index_id)) {
            model.setId(cursor.getString(index_id));
        } else {
            model.setId(null);
        }

        int index_code = cursor.getColumnIndex("code");
        if (index_code != -1 && !cursor.isNull(index_code)) {
            model.setCode(cursor.getString(index_code));
        } else {
            model.setCode(null);
        }

        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1 && !cursor.isNull(index_name)) {
            model.setName(cursor.getString(index_name));
        } else {
            model.setName(null);
        }

        int index_value = cursor.getColumnIndex("value");
        if (index_value != -1 && !cursor.isNull(index_value)) {
            model.setValue(cursor.getString(index_value));
        } else {
            model.setValue(null);
        }

        int index_securityLevel = cursor.getColumnIndex("securityLevel");
        if (index_securityLevel != -1 && !cursor.isNull(index_securityLevel)) {
            model.setSecurityLevel(cursor.getString(index_securityLevel));
        } else {
            model.setSecurityLevel(null);
        }

        int index_eCode = cursor.getColumnIndex("eCode");
        if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
            model.setECode(cursor.getString(index_eCode));
        } else {
            model.setECode(null);
        }

    }

    @Override
    public final boolean exists(BusinessConfigsModel model, DatabaseWrapper wrapper) {
        // Counts rows matching the id clause; any count above zero means the model is already
        // stored.
        return new Select(Method.count()).from(BusinessConfigsModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(BusinessConfigsModel model) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only id is matched, so rows with equal codes but different ids count as different rows.
        clause.and(BusinessConfigsModel_Table.id.eq(model.getId()));
        return clause;
    }

    @Override
    public final BusinessConfigsModel newInstance() {
        // Relies on BusinessConfigsModel's no-argument constructor; loadFromCursor then fills the
        // new instance.
        return new BusinessConfigsModel();
    }

    @Override
    public final BaseProperty getProperty(String columnName) {
        // Resolves a column name through BusinessConfigsModel_Table.
        return BusinessConfigsModel_Table.getProperty(columnName);
    }
}
