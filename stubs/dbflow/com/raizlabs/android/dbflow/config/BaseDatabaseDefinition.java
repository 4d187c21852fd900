// Stand-in for DBFlow 3.x's BaseDatabaseDefinition: one database, its models with their adapters, and its open helper.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabaseDefinition {
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();
    protected final Map<Class<?>, ModelContainerAdapter> modelContainerAdapters = new HashMap<>();

    /**
     * Hands each callback on to the listener set through FlowManager.setDatabaseListener, if any.
     */
    protected final DatabaseHelperListener internalHelperListener = new DatabaseHelperListener() {
        @Override
        public void onOpen(DatabaseWrapper database) {
            if (helperListener != null) {
                helperListener.onOpen(database);
            }
        }

        @Override
        public void onCreate(DatabaseWrapper database) {
            if (helperListener != null) {
                helperListener.onCreate(database);
            }
        }

        @Override
        public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
            if (helperListener != null) {
                helperListener.onUpgrade(database, oldVersion, newVersion);
            }
        }
    };

    private DatabaseHelperListener helperListener;
    private OpenHelper openHelper;

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract boolean backupEnabled();

    public abstract boolean isInMemory();

    public OpenHelper createHelper() {
        return new FlowSQLiteOpenHelper(this, internalHelperListener);
    }

    public synchronized OpenHelper getHelper() {
        if (openHelper == null) {
            openHelper = createHelper();
        }
        return openHelper;
    }

    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    public List<ModelAdapter> getModelAdapters() {
        List<ModelAdapter> adapters = new ArrayList<>();
        for (Class<?> model : models) {
            adapters.add(modelAdapters.get(model));
        }
        return adapters;
    }

    public ModelAdapter getModelAdapterForTable(Class<?> table) {
        return modelAdapters.get(table);
    }

    public ModelContainerAdapter getModelContainerAdapterForTable(Class<?> table) {
        return modelContainerAdapters.get(table);
    }

    /**
     * Closes the database if this definition opened it itself; a helper over a database opened elsewhere leaves it to its opener.
     */
    synchronized void close() {
        if (openHelper instanceof FlowSQLiteOpenHelper) {
            ((FlowSQLiteOpenHelper) openHelper).close();
        }
        openHelper = null;
    }

    void setHelperListener(DatabaseHelperListener listener) {
        helperListener = listener;
    }
}
