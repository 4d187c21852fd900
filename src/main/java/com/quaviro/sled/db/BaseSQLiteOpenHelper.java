package com.quaviro.sled.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's plain SQLite files (bug reports, request cache, BingoTouch history): the
 * subclass creates its tables in onCreate. Their schemas have one version only.
 */
public abstract class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

    public BaseSQLiteOpenHelper(Context context, String name) {
        this(context, name, null, 1);
    }

    public BaseSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Number of rows of table that match where (null for all), with its arguments.
     */
    public static long count(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        Cursor cr = db.rawQuery("select count(*) from " + table + (where == null ? "" : " where " + where), whereArgs);
        try {
            return cr.moveToFirst() ? cr.getLong(0) : 0;
        } finally {
            cr.close();
        }
    }
}
