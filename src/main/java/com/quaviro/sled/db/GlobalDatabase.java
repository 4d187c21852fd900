/*
 * Declares the DBFlow database named GlobalDatabase, at schema version 3.
 */
package com.quaviro.sled.db;

@com.raizlabs.android.dbflow.annotation.Database(name = GlobalDatabase.DATABASE_NAME, version = 3)
public class GlobalDatabase {

    public static final String DATABASE_NAME = "GlobalDatabase";
}
