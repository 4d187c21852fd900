/*
 * Opens the bt_dev.db database through one lazily created helper bound to the application
 * instance, and creates the table of visited addresses when the database is created.
 */
package bingo.touch.link.dev;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.db.BaseSQLiteOpenHelper;

public class BTDevSQLiteOpenHelper extends BaseSQLiteOpenHelper {
    private final static String fileName = "bt_dev.db";

    protected static BTDevSQLiteOpenHelper instance;
    public static BTDevSQLiteOpenHelper getInstance(){
        if(instance == null)
            instance = new BTDevSQLiteOpenHelper(CMBaseApplication.Instance, fileName);
        return instance;
    }

    private BTDevSQLiteOpenHelper(Context context, String fileName) {
        super(context, fileName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // address is the primary key, so each address has one row; lastUsedDate holds the
        // System.currentTimeMillis() value that BTDevelopActivity writes.
        String sql = "create table if not exists history("
                + "address text primary key,"
                + "lastUsedDate integer)";
        db.execSQL(sql);
    }
}
