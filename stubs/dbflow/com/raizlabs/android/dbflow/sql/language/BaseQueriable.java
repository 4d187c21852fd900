// Stand-in for DBFlow 3.x's BaseQueriable: a statement on a model's table that can be written as SQL and run.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SqlUtils;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQueriable<TModel> {
    private final Class<TModel> table;

    protected BaseQueriable(Class<TModel> table) {
        this.table = table;
    }

    public Class<TModel> getTable() {
        return table;
    }

    /**
     * Appends the statement; values go to args as ? placeholders, or into the SQL as literals when args is null.
     */
    abstract void appendQuery(StringBuilder query, List<Object> args);

    /**
     * True when the statement selects rows rather than a computed value, so that count() has to count them.
     */
    boolean selectsRows() {
        return false;
    }

    /**
     * The statement with its values written in as SQL literals.
     */
    public String getQuery() {
        StringBuilder query = new StringBuilder();
        appendQuery(query, null);
        return query.toString();
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }

    public Cursor query() {
        return query(getDatabase());
    }

    public Cursor query(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        return database.rawQuery(sql, toStrings(args));
    }

    /**
     * Runs an UPDATE or DELETE.
     */
    public void execute() {
        List<Object> args = new ArrayList<>();
        DatabaseStatement statement = getDatabase().compileStatement(build(args));
        try {
            for (int i = 0; i < args.size(); i++) {
                bind(statement, i + 1, args.get(i));
            }
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    public long count() {
        return count(getDatabase());
    }

    /**
     * The number of rows selected, or the value the statement computes, such as COUNT(*) or MAX(column).
     */
    public long count(DatabaseWrapper database) {
        List<Object> args = new ArrayList<>();
        String sql = build(args);
        if (selectsRows()) {
            sql = "SELECT COUNT(*) FROM (" + sql + ")";
        }
        return SqlUtils.longForQuery(database, sql, toStrings(args));
    }

    public List<TModel> queryList() {
        ModelAdapter<TModel> adapter = FlowManager.getModelAdapter(table);
        List<TModel> list = new ArrayList<>();
        Cursor cursor = query();
        try {
            while (cursor.moveToNext()) {
                list.add(adapter.loadFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public TModel querySingle() {
        ModelAdapter<TModel> adapter = FlowManager.getModelAdapter(table);
        Cursor cursor = query();
        try {
            return cursor.moveToFirst() ? adapter.loadFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    private String build(List<Object> args) {
        StringBuilder query = new StringBuilder();
        appendQuery(query, args);
        return query.toString();
    }

    private static String[] toStrings(List<Object> args) {
        String[] strings = new String[args.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = args.get(i).toString();
        }
        return strings;
    }

    public static void bind(DatabaseStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }
}
