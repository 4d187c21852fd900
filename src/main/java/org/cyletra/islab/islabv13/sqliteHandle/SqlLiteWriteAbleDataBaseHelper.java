/*
 * Keeps one process-wide writable helper over "ISLab.db", schema version 1, which all of
 * SQLiteHandler's queries use. initDatabase must run before getWriteAbleHelper, which otherwise
 * throws. Opens and closes are reference-counted so that concurrent users share a single
 * SQLiteDatabase. dropAllData empties every table listed in MyDatabaseHelper.DB_TABLE_ARRAY but
 * keeps the tables themselves.
 */
package org.cyletra.islab.islabv13.sqliteHandle;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class SqlLiteWriteAbleDataBaseHelper
{
    private SQLiteOpenHelper slo;
    private static SqlLiteWriteAbleDataBaseHelper writeAbleHelper;
    private final static String TAG = SqlLiteWriteAbleDataBaseHelper.class.getSimpleName();

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private SQLiteDatabase mDatabase;

    private Context mContext;
    private SqlLiteWriteAbleDataBaseHelper(Context context, String name,
                                           SQLiteDatabase.CursorFactory factory, int version)
    {
            slo = new MyDatabaseHelper(context, name, factory, version);
        mContext = context;
    }

    /**
     * Fails fast with IllegalStateException instead of returning null, so any database access
     * before initDatabase stops at this point.
     */
    public static synchronized SqlLiteWriteAbleDataBaseHelper getWriteAbleHelper() {
        if (writeAbleHelper == null){
            throw new IllegalStateException(SqlLiteWriteAbleDataBaseHelper.class.getSimpleName() +
                    " is not initialized, call initDatabase(..) method first.");
        }
        return writeAbleHelper;
    }

    /**
     * MyDatabaseHelper is initialised on every call, but the wrapper is built only once; later
     * calls keep the first context.
     */
    public static void initDatabase(Context context){
        MyDatabaseHelper.initDatabase(context);
        if (writeAbleHelper == null) {
            writeAbleHelper = new SqlLiteWriteAbleDataBaseHelper(context, "ISLab.db", null, 1);
        }
    }

    /**
     * 获取一个可写的SQLiteDatabase，注意：在使用完之后记得调用closeDatabase()方法。
     * @return 一个可写的SQLiteDatabase对象。
     */
    public synchronized SQLiteDatabase getWritableDatabase()
    {
        // Only the 0 to 1 transition opens the database; for example, three threads calling this
        // share one instance and the counter reaches 3.
        if (mOpenCounter.incrementAndGet() == 1)
        {
            mDatabase = writeAbleHelper.slo.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * 关闭SQLiteDatabase。
     */
    public synchronized void closeDatabase()
    {
        // Each close must pair with one getWritableDatabase; the database is closed only when the
        // count drops back to 0.
        if (mOpenCounter.decrementAndGet() == 0)
        {
            mDatabase.close();
        }
    }

    /**
     * 删除所有表中的数据, 表的定义还在, 数据会被全部删除
     */
    public synchronized void dropAllData(SQLiteDatabase db) {
        String delSql = "DELETE FROM ";
        // In a single transaction the DELETEs land all together or not at all.
        // setTransactionSuccessful is reached only if every DELETE ran, and endTransaction in
        // finally rolls back otherwise. The SQLException is caught and printed, so the caller is
        // not told about the failure.
        db.beginTransaction();
        try {
            for (String table : MyDatabaseHelper.DB_TABLE_ARRAY) {
                db.execSQL(delSql + table);
                Log.i(TAG, "delete from " + table + ", 执行成功");
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


}
