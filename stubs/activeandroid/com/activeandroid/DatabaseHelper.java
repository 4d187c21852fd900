// Stand-in for the ActiveAndroid 3.1 fork's DatabaseHelper: opens a database file with the engine of the given type and passes its callbacks to the listener.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaviro.sled.db.CMActiveAndroidListener;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteDatabaseType;
import com.quaviro.sled.db.compat.SQLiteOpenHelperCompat;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseHelper {
    private final SQLiteOpenHelperCompat helper;
    /** The model classes whose tables this database has been given. */
    final Set<Class<?>> createdTables = ConcurrentHashMap.newKeySet();

    public DatabaseHelper(Context context, SQLiteDatabaseType type, String name) {
        this(context, type, name, null);
    }

    /**
     * Opens the file at once, so the listener has been told of its creation, upgrade and opening when this returns.
     */
    DatabaseHelper(Context context, SQLiteDatabaseType type, String name, final CMActiveAndroidListener listener) {
        helper = new SQLiteOpenHelperCompat(context, type, name, getDbVersion(context), SQLiteDatabaseCompat.DBPWD) {
            @Override
            public void onCreate(SQLiteDatabaseCompat db) {
                if (listener != null) {
                    listener.onCreate(db);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }

            @Override
            public void onOpen(SQLiteDatabaseCompat db) {
                if (listener != null) {
                    listener.onOpen(db);
                }
            }
        };
    }

    /**
     * The version in the manifest's AA_DB_VERSION meta-data, 1 without it.
     */
    public static int getDbVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 1 : info.metaData.getInt("AA_DB_VERSION", 1);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    public SQLiteDatabaseCompat getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }
}
