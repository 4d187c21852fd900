// Stand-in for DBFlow 3.x's ModelAdapter: the base of the generated adapters, which saves, loads and deletes models through their table.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.BaseQueriable;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ModelAdapter<TModel> {
    public abstract Class<TModel> getModelClass();

    public abstract String getTableName();

    public abstract IProperty[] getAllColumnProperties();

    public abstract BaseProperty getProperty(String columnName);

    public abstract void bindToInsertValues(ContentValues contentValues, TModel model);

    public abstract void bindToContentValues(ContentValues contentValues, TModel model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, TModel model, int start);

    public abstract void bindToStatement(DatabaseStatement statement, TModel model);

    public abstract String getInsertStatementQuery();

    public abstract String getCompiledStatementQuery();

    public String getInsertOrReplaceStatementQuery() {
        return getInsertStatementQuery().replaceFirst("^INSERT INTO", "INSERT OR REPLACE INTO");
    }

    public abstract String getCreationQuery();

    public abstract void loadFromCursor(Cursor cursor, TModel model);

    public abstract boolean exists(TModel model, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(TModel model);

    public abstract TModel newInstance();

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase();
    }

    /**
     * A new model filled from the cursor's current row.
     */
    public TModel loadFromCursor(Cursor cursor) {
        TModel model = newInstance();
        loadFromCursor(cursor, model);
        return model;
    }

    public boolean exists(TModel model) {
        return exists(model, getDatabase());
    }

    /**
     * Updates the row with the model's primary key, or inserts one when there is none; in one
     * transaction, so that two threads saving the same new model don't both insert it.
     */
    public void save(TModel model) {
        DatabaseWrapper database = getDatabase();
        database.beginTransaction();
        try {
            if (!exists(model, database) || update(model, database) == 0) {
                insert(model, database);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public long insert(TModel model) {
        return insert(model, getDatabase());
    }

    private long insert(TModel model, DatabaseWrapper database) {
        DatabaseStatement statement = database.compileStatement(getInsertStatementQuery());
        try {
            bindToInsertStatement(statement, model, 0);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }

    public void update(TModel model) {
        update(model, getDatabase());
    }

    private long update(TModel model, DatabaseWrapper database) {
        ContentValues values = new ContentValues();
        bindToContentValues(values, model);
        StringBuilder sql = new StringBuilder("UPDATE ").append(getTableName()).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> value : values.valueSet()) {
            sql.append(args.isEmpty() ? "" : ",").append(value.getKey()).append("=?");
            args.add(value.getValue());
        }
        sql.append(" WHERE ");
        getPrimaryConditionClause(model).appendConditionToQuery(sql, args);
        DatabaseStatement statement = database.compileStatement(sql.toString());
        try {
            for (int i = 0; i < args.size(); i++) {
                BaseQueriable.bind(statement, i + 1, args.get(i));
            }
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public void delete(TModel model) {
        new Delete().from(getModelClass()).where(getPrimaryConditionClause(model)).execute();
    }
}
