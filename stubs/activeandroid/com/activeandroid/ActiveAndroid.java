// Stand-in for the ActiveAndroid 3.1 fork's ActiveAndroid: opens the per-user database and runs transactions on it.
package com.activeandroid;

import android.content.Context;

import com.quaviro.sled.db.CMActiveAndroidListener;
import com.quaviro.sled.db.compat.SQLiteDatabaseType;

public final class ActiveAndroid {
    /**
     * Opens the database file name with the engine of the given type, telling the listener of its creation, upgrade and opening; does nothing when a database is open already.
     */
    public static synchronized void initialize(Context context, SQLiteDatabaseType type, String name, int cacheSize, boolean loggingEnabled, CMActiveAndroidListener listener) {
        if (!Cache.isInitialized()) {
            Cache.setContext(context);
            Cache.setDatabaseHelper(new DatabaseHelper(context, type, name, listener));
        }
    }

    public static boolean isInitialized() {
        return Cache.isInitialized();
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static boolean inTransaction() {
        return Cache.openDatabase().inTransaction();
    }
}
