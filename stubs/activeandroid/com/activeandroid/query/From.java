// Stand-in for ActiveAndroid 3.1's From: the table, joins, WHERE clauses with their arguments, grouping, ordering and paging of a SELECT or DELETE, and running it.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.serializer.TypeSerializer;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> table;
    private final Object queryBase;
    private final List<Join> joins = new ArrayList<>();
    private final List<String> whereClauses = new ArrayList<>();
    private final List<Object> arguments = new ArrayList<>();
    private String alias;
    private String groupBy;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> table, Object queryBase) {
        this.table = table;
        this.queryBase = queryBase;
    }

    public From as(String alias) {
        this.alias = alias;
        return this;
    }

    public Join join(Class<? extends Model> table) {
        Join join = new Join(this, table);
        joins.add(join);
        return join;
    }

    /**
     * Adds a clause with ? placeholders for args; clauses added one after another all have to hold.
     */
    public From where(String clause, Object... args) {
        whereClauses.add(clause);
        for (Object arg : args) {
            arguments.add(toArgument(arg));
        }
        return this;
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public From offset(int offset) {
        this.offset = String.valueOf(offset);
        return this;
    }

    /**
     * A value in its stored form: a Date as its milliseconds, a boolean as 1 or 0.
     */
    static Object toArgument(Object arg) {
        TypeSerializer serializer = arg == null ? null : Cache.getParserForType(arg.getClass());
        Object value = serializer != null ? serializer.serialize(arg) : arg;
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value;
    }

    public String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = arguments.get(i) == null ? null : arguments.get(i).toString();
        }
        return args;
    }

    /**
     * The statement with ? placeholders for getArguments(); with a database open, the table is created first if needed, so the SQL can be run as it is.
     */
    public String toSql() {
        if (ActiveAndroid.isInitialized()) {
            Cache.openDatabaseFor(table);
        }
        return build(queryBase instanceof Select ? "SELECT " + ((Select) queryBase).columns + " " : "DELETE ", true, limit);
    }

    private String build(String statement, boolean ordered, String limit) {
        StringBuilder sql = new StringBuilder(statement).append("FROM `").append(TableInfo.getTableName(table)).append('`');
        if (alias != null) {
            sql.append(" AS ").append(alias);
        }
        for (Join join : joins) {
            sql.append(join.toSql());
        }
        for (int i = 0; i < whereClauses.size(); i++) {
            String clause = whereClauses.size() > 1 ? "(" + whereClauses.get(i) + ")" : whereClauses.get(i);
            sql.append(i == 0 ? " WHERE " : " AND ").append(clause);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (ordered && orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (ordered && (limit != null || offset != null)) {
            sql.append(" LIMIT ").append(limit == null ? "-1" : limit);
        }
        if (ordered && offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        return sql.toString();
    }

    /**
     * Runs a SELECT and returns its rows as models, or runs a DELETE and returns null. The list takes the type that the
     * caller wants (List&lt;DraftModel&gt;, ArrayList&lt;EmailFolderModel&gt;), or List&lt;? extends Model&gt; without one.
     */
    public <T extends List<? extends Model>> T execute() {
        return execute(limit);
    }

    @SuppressWarnings("unchecked")
    private <T extends List<? extends Model>> T execute(String limit) {
        TableInfo tableInfo = Cache.getTableInfo(table);
        SQLiteDatabaseCompat db = Cache.openDatabaseFor(table);
        if (queryBase instanceof Delete) {
            db.execSQL(build("DELETE ", true, limit), arguments.toArray());
            Model.notifyChange(table);
            return null;
        }
        String columns = ((Select) queryBase).columns;
        if (columns.equals("*")) {
            columns = (alias != null ? alias : "`" + tableInfo.getTableName() + "`") + ".rowid AS " + TableInfo.ROW_ID + ", *";
        }
        Cursor cursor = db.rawQuery(build("SELECT " + columns + " ", true, limit), getArguments());
        return (T) tableInfo.load(cursor);
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<? extends Model> models = execute("1");
        return models.isEmpty() ? null : (T) models.get(0);
    }

    /**
     * The number of rows (or groups) that the statement selects, whatever its ordering and paging.
     */
    public int count() {
        Cursor cursor = Cache.openDatabaseFor(table).rawQuery("SELECT COUNT(*) FROM (" + build("SELECT * ", false, null) + ")", getArguments());
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
