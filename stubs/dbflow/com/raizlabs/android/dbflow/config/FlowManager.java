// Stand-in for DBFlow 3.x's FlowManager: the context, the loaded database holders, and the lookups of adapters and databases by model class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

import java.util.HashSet;
import java.util.Set;

public class FlowManager {
    /**
     * The holder that the DBFlow compiler would generate for the databases of the app, loaded by init(Context) when present.
     */
    static final String DEFAULT_DATABASE_HOLDER_CLASSNAME = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static final DatabaseHolder globalDatabaseHolder = new DatabaseHolder() {
    };
    private static final Set<Class<? extends DatabaseHolder>> loadedHolders = new HashSet<>();
    private static Context context;

    public static void initContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Context is not initialized for FlowManager");
        }
        return context;
    }

    /**
     * Sets the context and loads the generated database holder of the app, if the build has one.
     */
    public static void init(Context ctx) {
        initContext(ctx);
        try {
            Class<?> holderClass = Class.forName(DEFAULT_DATABASE_HOLDER_CLASSNAME);
            init((DatabaseHolder) holderClass.newInstance());
        } catch (ClassNotFoundException e) {
            FlowLog.log(FlowLog.Level.W, "No generated database holder, only the holders passed to init(DatabaseHolder) are used", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void init(DatabaseHolder holder) {
        globalDatabaseHolder.add(holder);
        loadedHolders.add(holder.getClass());
    }

    public static synchronized boolean isInited(Class<? extends DatabaseHolder> holderClass) {
        return loadedHolders.contains(holderClass);
    }

    /**
     * Forgets every holder and closes the databases that DBFlow opened itself.
     */
    public static synchronized void destroy() {
        for (BaseDatabaseDefinition definition : globalDatabaseHolder.databaseNameMap.values()) {
            definition.close();
        }
        globalDatabaseHolder.typeConverters.clear();
        globalDatabaseHolder.databaseDefinitionMap.clear();
        globalDatabaseHolder.databaseNameMap.clear();
        loadedHolders.clear();
    }

    public static synchronized BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        BaseDatabaseDefinition definition = globalDatabaseHolder.getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("Model class " + table + " is not registered with a database. Did you call FlowManager.init()?");
        }
        return definition;
    }

    public static synchronized BaseDatabaseDefinition getDatabase(String databaseName) {
        BaseDatabaseDefinition definition = globalDatabaseHolder.getDatabase(databaseName);
        if (definition == null) {
            throw new IllegalArgumentException("Database " + databaseName + " is not found. Did you call FlowManager.init()?");
        }
        return definition;
    }

    public static <TModel> ModelAdapter<TModel> getModelAdapter(Class<TModel> table) {
        ModelAdapter<TModel> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No model adapter for " + table);
        }
        return adapter;
    }

    public static <TModel> ModelContainerAdapter<TModel> getContainerAdapter(Class<TModel> table) {
        ModelContainerAdapter<TModel> adapter = getDatabaseForTable(table).getModelContainerAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No container adapter for " + table);
        }
        return adapter;
    }

    public static synchronized TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return globalDatabaseHolder.getTypeConverterForClass(clazz);
    }

    /**
     * Sets the listener of a database's open, creation and upgrade; call it before the database is first used.
     */
    public static void setDatabaseListener(String databaseName, DatabaseHelperListener listener) {
        getDatabase(databaseName).setHelperListener(listener);
    }
}
