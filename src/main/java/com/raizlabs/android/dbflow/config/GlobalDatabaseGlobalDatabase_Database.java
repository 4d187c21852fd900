/*
 * Describes the second DBFlow database, GlobalDatabase, with two models, GLoginRecordModel and
 * GSaveFileInfoModel. They are wired in the same order as in AppDatabase: holder registration
 * first, then class, table name and adapter, then a container adapter for each. The getters return
 * fixed settings, and createHelper builds the helper from this definition.
 */
package com.raizlabs.android.dbflow.config;

import com.quaviro.sled.model.GLoginRecordModel;
import com.quaviro.sled.model.GLoginRecordModel_Adapter;
import com.quaviro.sled.model.GLoginRecordModel_Container;
import com.quaviro.sled.model.GSaveFileInfoModel;
import com.quaviro.sled.model.GSaveFileInfoModel_Adapter;
import com.quaviro.sled.model.GSaveFileInfoModel_Container;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

public class GlobalDatabaseGlobalDatabase_Database extends BaseDatabaseDefinition {

    public GlobalDatabaseGlobalDatabase_Database(DatabaseHolder holder) {
        super();
        holder.putDatabaseForTable(GLoginRecordModel.class, this);
        holder.putDatabaseForTable(GSaveFileInfoModel.class, this);
        models.add(GLoginRecordModel.class);
        // "LoginRecord" and "FileInfo" are the lookup keys; the second drops the Save as well as
        // the prefix and suffix from GSaveFileInfoModel.
        modelTableNames.put("LoginRecord", GLoginRecordModel.class);
        modelAdapters.put(GLoginRecordModel.class, new GLoginRecordModel_Adapter(holder));
        models.add(GSaveFileInfoModel.class);
        modelTableNames.put("FileInfo", GSaveFileInfoModel.class);
        modelAdapters.put(GSaveFileInfoModel.class, new GSaveFileInfoModel_Adapter(holder));
        // Both models get container adapters here, unlike AppDatabase, where only some do.
        modelContainerAdapters.put(GSaveFileInfoModel.class, new GSaveFileInfoModel_Container(holder));
        modelContainerAdapters.put(GLoginRecordModel.class, new GLoginRecordModel_Container(holder));
    }

    /**
     * The version handed to the open helper, the one GlobalDatabase declares.
     */
    @Override
    public int getDatabaseVersion() {
        return 3;
    }

    @Override
    public String getDatabaseName() {
        // A name separate from AppDatabase, so these two tables are kept apart from the 32
        // registered there.
        return "GlobalDatabase";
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
