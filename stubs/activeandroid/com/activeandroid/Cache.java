// Stand-in for the ActiveAndroid 3.1 fork's Cache: the context, the open database, the type serializers and the table of each model class, created on its first use.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.serializer.UtilDateSerializer;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static final Map<Class<?>, TypeSerializer> parsers = Collections.<Class<?>, TypeSerializer>singletonMap(Date.class, new UtilDateSerializer());
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<>();
    private static Context context;
    private static DatabaseHelper databaseHelper;

    static synchronized void setDatabaseHelper(DatabaseHelper helper) {
        databaseHelper = helper;
    }

    static void setContext(Context ctx) {
        context = ctx;
    }

    static synchronized boolean isInitialized() {
        return databaseHelper != null;
    }

    /**
     * Closes the database; the context stays.
     */
    static synchronized void dispose() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = null;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized SQLiteDatabaseCompat openDatabase() {
        if (databaseHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return databaseHelper.getWritableDatabase();
    }

    public static TypeSerializer getParserForType(Class<?> type) {
        return parsers.get(type);
    }

    /**
     * The table, columns and keys of a model class.
     */
    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo tableInfo = tableInfos.get(type);
        if (tableInfo == null) {
            tableInfo = new TableInfo(type);
            tableInfos.put(type, tableInfo);
        }
        return tableInfo;
    }

    /**
     * The open database, where the table of the model class is created first if it doesn't exist.
     */
    public static SQLiteDatabaseCompat openDatabaseFor(Class<?> type) {
        DatabaseHelper helper;
        SQLiteDatabaseCompat db;
        synchronized (Cache.class) {
            db = openDatabase();
            helper = databaseHelper;
        }
        // The tables made are counted per database: a thread still at work on a database closed since (a sign-out,
        // another user's sign-in) marks none as made in the next one. Not under the class lock: a thread in a
        // transaction that asks for a table's info would wait for it.
        if (!helper.createdTables.contains(type)) {
            db.execSQL(getTableInfo(type).getCreateSql());
            helper.createdTables.add(type);
        }
        return db;
    }
}
