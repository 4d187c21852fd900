/*
 * Declares the DBFlow database named AppDatabase, at schema version 3.
 */
package com.quaviro.sled.db;

@com.raizlabs.android.dbflow.annotation.Database(name = AppDatabase.DATABASE_NAME, version = 3)
public class AppDatabase {

    public static final String DATABASE_NAME = "AppDatabase";
}
