/*
 * Serves as DBFlow's OpenHelper for a database that is already open: it returns the wrapper and
 * delegate given by MyDatabaseHolder instead of opening or creating a file. Integrity checking and
 * backup do no work here.
 */
package com.quaviro.sled.db;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperDelegate;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

public class MySQLHelperImpl implements OpenHelper{
    protected DatabaseWrapper databaseWrapper;
    protected DatabaseHelperDelegate databaseHelperDelegate;

    public MySQLHelperImpl(DatabaseWrapper databaseWrapper, DatabaseHelperDelegate databaseHelperDelegate){
        this.databaseWrapper = databaseWrapper;
        this.databaseHelperDelegate = databaseHelperDelegate;
    }

    public DatabaseWrapper getDatabase(){
        return this.databaseWrapper;
    }

    public boolean isDatabaseIntegrityOk(){
        return false;
    }

    public void backupDB(){

    }

    public DatabaseHelperDelegate getDelegate(){
        return this.databaseHelperDelegate;
    }

    /**
     * Sets the listener on the shared delegate, which also receives the holder's lifecycle calls.
     */
    public void setDatabaseListener(DatabaseHelperListener helperListener){
        this.databaseHelperDelegate.setDatabaseHelperListener(helperListener);
    }
}
