/*
 * Shares one readable SQLiteDatabase opened through MyDatabaseHelper, counting opens and closes.
 * The first getReadableDatabase opens it, later calls reuse it, and the close that brings the
 * count back to zero closes it.
 */
package org.cyletra.islab.islabv13.sqliteHandle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class SqlLiteReadAbleDataBaseHelper
{
    private SQLiteOpenHelper slo;
    private static SqlLiteReadAbleDataBaseHelper readeAbleHelper;

    private AtomicInteger mOpenCounter = new AtomicInteger();

    private SQLiteDatabase mDatabase;

    private Context mContext;

    private SqlLiteReadAbleDataBaseHelper(Context context, String name,
                                           SQLiteDatabase.CursorFactory factory, int version)
    {
            slo = new MyDatabaseHelper(context, name, factory, version);
        mContext = context;
    }

    /**
     * 获取一个可读的SQLiteDatabase，注意：在使用完之后记得调用closeDatabase()方法。
     * @return 一个可读的SQLiteDatabase对象。
     */
    public synchronized SQLiteDatabase getReadableDatabase()
    {
        // The database is opened only on the 0 to 1 transition; every later caller receives the
        // same instance.
        if (mOpenCounter.incrementAndGet() == 1)
        {
            mDatabase = readeAbleHelper.slo.getReadableDatabase();
        }
        return mDatabase;
    }

    /**
     * 关闭SQLiteDatabase。
     */
    public synchronized void closeDatabase()
    {
        // For example, two gets and then two closes move the counter 2→1 (still open) and then 1→0
        // (closed).
        if (mOpenCounter.decrementAndGet() == 0)
        {
            mDatabase.close();
        }
    }

}
