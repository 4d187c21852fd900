package com.raizlabs.android.dbflow.config;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryModel;
import com.quaviro.app.develop.DevelopRemoteUrlHistoryModel_Adapter;
import com.quaviro.db.AppContainerDatabase;
import com.quaviro.db.DefaultAppModelImpl;
import com.quaviro.db.DefaultAppModelImpl_Adapter;
import com.quaviro.db.DefaultAppModelImpl_Container;
import com.quaviro.db.PluginModel;
import com.quaviro.db.PluginModel_Adapter;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * DBFlow definition of the app container's database "plugins_db": the installed apps (App), their
 * plugins (Plugin) and the developer's remote url history.
 */
public class AppContainerDatabaseplugins_db_Database extends BaseDatabaseDefinition {

    public AppContainerDatabaseplugins_db_Database(DatabaseHolder holder) {
        super();
        holder.putDatabaseForTable(DefaultAppModelImpl.class, this);
        holder.putDatabaseForTable(PluginModel.class, this);
        holder.putDatabaseForTable(DevelopRemoteUrlHistoryModel.class, this);
        models.add(DefaultAppModelImpl.class);
        modelTableNames.put("App", DefaultAppModelImpl.class);
        modelAdapters.put(DefaultAppModelImpl.class, new DefaultAppModelImpl_Adapter(holder));
        models.add(PluginModel.class);
        modelTableNames.put("Plugin", PluginModel.class);
        modelAdapters.put(PluginModel.class, new PluginModel_Adapter(holder));
        models.add(DevelopRemoteUrlHistoryModel.class);
        modelTableNames.put("DevelopRemoteUrlHistory", DevelopRemoteUrlHistoryModel.class);
        modelAdapters.put(DevelopRemoteUrlHistoryModel.class, new DevelopRemoteUrlHistoryModel_Adapter(holder));
        modelContainerAdapters.put(DefaultAppModelImpl.class, new DefaultAppModelImpl_Container(holder));
    }

    @Override
    public int getDatabaseVersion() {
        return AppContainerDatabase.VERSION;
    }

    @Override
    public String getDatabaseName() {
        return AppContainerDatabase.DATABASE_NAME;
    }

    @Override
    public boolean isForeignKeysSupported() {
        return false;
    }

    @Override
    public boolean areConsistencyChecksEnabled() {
        return false;
    }

    @Override
    public boolean backupEnabled() {
        return false;
    }

    @Override
    public boolean isInMemory() {
        return false;
    }

    @Override
    public OpenHelper createHelper() {
        return new FlowSQLiteOpenHelper(this, internalHelperListener);
    }
}
