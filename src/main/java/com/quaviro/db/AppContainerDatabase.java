package com.quaviro.db;

/**
 * Declares the DBFlow database of the app container (installed apps and plugins), plugins_db at
 * schema version 3.
 */
@com.raizlabs.android.dbflow.annotation.Database(name = AppContainerDatabase.DATABASE_NAME, version = AppContainerDatabase.VERSION)
public class AppContainerDatabase {

    public static final String DATABASE_NAME = "plugins_db";

    public static final int VERSION = 3;
}
