// Stand-in for DBFlow 3.x's OpenHelper: how a database is opened.
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {
    DatabaseWrapper getDatabase();
}
