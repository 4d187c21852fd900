package com.quaviro.sled.db.compat;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One database handle whatever engine opened it, so the ORMs and the project's SQL run the same on
 * the platform's SQLite and on SQLCipher. The methods mirror android.database.sqlite.SQLiteDatabase.
 */
public abstract class SQLiteDatabaseCompat {
    /**
     * The engine every per-user and global database is opened with. It is the platform's SQLite:
     * the SQLCipher engine needs its native library, which not every host can load.
     */
    public static final SQLiteDatabaseType DEFAULT_TYPE = SQLiteDatabaseType.BUILTIN;

    /**
     * The key of the SQLCipher databases.
     */
    public static final String DBPWD = "quaviro.link.db";

    /**
     * The file name of a user's database; each engine keeps its own file, so switching the type
     * never opens a file written by the other engine.
     */
    public static String getDbNameByType(String userId, SQLiteDatabaseType type) {
        return type == SQLiteDatabaseType.SQLCIPHER ? userId + "-cipher" : userId;
    }

    public abstract void execSQL(String sql);

    public abstract void execSQL(String sql, Object[] bindArgs);

    public abstract Cursor rawQuery(String sql, String[] selectionArgs);

    public abstract Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                 String groupBy, String having, String orderBy, String limit);

    public abstract long insert(String table, String nullColumnHack, ContentValues values);

    public abstract long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm);

    public abstract int update(String table, ContentValues values, String whereClause, String[] whereArgs);

    public abstract int delete(String table, String whereClause, String[] whereArgs);

    public abstract void beginTransaction();

    public abstract void setTransactionSuccessful();

    public abstract void endTransaction();

    public abstract boolean inTransaction();

    public abstract int getVersion();

    public abstract void setVersion(int version);

    public abstract boolean isOpen();

    public abstract String getPath();

    public abstract void close();
}
