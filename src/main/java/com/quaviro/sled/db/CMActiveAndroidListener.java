package com.quaviro.sled.db;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

/**
 * Told by ActiveAndroid when it has created, opened or upgraded the per-user database, with the
 * open handle, so that other layers (DBFlow) can attach to the same database.
 */
public abstract class CMActiveAndroidListener {

    public void onCreate(SQLiteDatabaseCompat db) {
    }

    public void onOpen(SQLiteDatabaseCompat db) {
    }

    public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
    }
}
