// Stand-in for DBFlow 3.x's DatabaseHelperDelegate: creates the tables of a database's models and passes the open, create and upgrade callbacks on.
package com.raizlabs.android.dbflow.structure.database;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelperDelegate {
    private DatabaseHelperListener databaseHelperListener;
    private final BaseDatabaseDefinition databaseDefinition;

    public DatabaseHelperDelegate(DatabaseHelperListener databaseHelperListener, BaseDatabaseDefinition databaseDefinition, OpenHelper backupHelper) {
        this.databaseHelperListener = databaseHelperListener;
        this.databaseDefinition = databaseDefinition;
    }

    public void setDatabaseHelperListener(DatabaseHelperListener databaseHelperListener) {
        this.databaseHelperListener = databaseHelperListener;
    }

    public void onCreate(DatabaseWrapper db) {
        executeCreations(db);
        if (databaseHelperListener != null) {
            databaseHelperListener.onCreate(db);
        }
    }

    /**
     * Tables that a newer version adds are created; the listener migrates the rest.
     */
    public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
        executeCreations(db);
        if (databaseHelperListener != null) {
            databaseHelperListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void onOpen(DatabaseWrapper db) {
        if (databaseHelperListener != null) {
            databaseHelperListener.onOpen(db);
        }
    }

    protected void executeCreations(DatabaseWrapper db) {
        db.beginTransaction();
        try {
            for (ModelAdapter adapter : databaseDefinition.getModelAdapters()) {
                db.execSQL(adapter.getCreationQuery());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Copies a database shipped in the app's assets under prepackagedName to the database file, unless that file exists.
     */
    public void movePrepackagedDB(String databaseName, String prepackagedName) {
        File dbPath = FlowManager.getContext().getDatabasePath(databaseName);
        if (dbPath.exists()) {
            return;
        }
        dbPath.getParentFile().mkdirs();
        try (InputStream in = FlowManager.getContext().getAssets().open(prepackagedName);
             OutputStream out = new FileOutputStream(dbPath)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // no prepackaged database in the assets: the helper creates a new one
            dbPath.delete();
        }
    }
}
