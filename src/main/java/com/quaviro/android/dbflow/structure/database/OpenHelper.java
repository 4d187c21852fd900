package com.quaviro.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperDelegate;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Description: Specifies how the database will be opened.
 */
public interface OpenHelper {

    /**
     * backup db for manual
     */
    void backupDB();

    /**
     * check database integrity
     */
    boolean isDatabaseIntegrityOk();

    /**
     * Specifies how the database should be constructed.
     */
    DatabaseWrapper getDatabase();

    /**
     * Returns the delegate that carries out the helper's work; its behaviour is defined by the
     * implementing class.
     */
    DatabaseHelperDelegate getDelegate();

    /**
     * Sets the listener notified about database events.
     */
    void setDatabaseListener(DatabaseHelperListener databaseHelperListener);

}
