/*
 * Builds a DBFlow database holder around an already opened SQLite connection, either SQLCipher or
 * built-in. The constructor registers type converters and wraps the connection in a
 * DatabaseWrapper. It then creates the inner AppDatabase and a DatabaseHelperDelegate tied to it.
 * The owner of the connection drives the schema by calling onCreate, onUpgrade and onOpen, which
 * forward to the delegate with that wrapper.
 */
package com.quaviro.sled.db;

import com.quaviro.sled.db.compat.BuiltinSQLiteDatabase;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SqlCipherSQLiteDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.GlobalDatabaseGlobalDatabase_Database;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.CalendarConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.GSONArrayConverter;
import com.raizlabs.android.dbflow.converter.GSONObjectConverter;
import com.raizlabs.android.dbflow.converter.JSONArrayConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.converter.SqlDateConverter;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseHelperDelegate;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class GlobalDatabaseHolder extends DatabaseHolder {

    protected DatabaseWrapper databaseWrapper;
    protected DatabaseHelperDelegate databaseHelperDelegate;
    protected  SQLiteDatabaseCompat sqLiteDatabaseCompat;
    protected AppDatabase database;


    public GlobalDatabaseHolder(SQLiteDatabaseCompat sqLiteDatabaseCompat) {
        this.sqLiteDatabaseCompat = sqLiteDatabaseCompat;
        // These converters let DBFlow store the listed Java types in columns, and they go into the
        // typeConverters map inherited from DatabaseHolder.
        typeConverters.put(Calendar.class, new CalendarConverter());
        typeConverters.put(Boolean.class, new BooleanConverter());
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(java.sql.Date.class, new SqlDateConverter());
        typeConverters.put(JSONObject.class, new JSONObjectConverter());
        typeConverters.put(JSONArray.class, new JSONArrayConverter());
        typeConverters.put(JsonObject.class, new GSONObjectConverter());
        typeConverters.put(JsonArray.class, new GSONArrayConverter());

        // Any compat type other than SqlCipherSQLiteDatabase is cast to BuiltinSQLiteDatabase, so
        // it must be one.
        if(sqLiteDatabaseCompat instanceof SqlCipherSQLiteDatabase){
            SqlCipherSQLiteDatabase sqlCipherSQLiteDatabase = (SqlCipherSQLiteDatabase) sqLiteDatabaseCompat;
            databaseWrapper = SQLCipherDatabaseWrapper.from(sqlCipherSQLiteDatabase.getDatabase());
        }else {
            BuiltinSQLiteDatabase builtinSQLiteDatabase = (BuiltinSQLiteDatabase) sqLiteDatabaseCompat;
            databaseWrapper = AndroidDatabase.from(builtinSQLiteDatabase.getDatabase());
        }

        // Built after databaseWrapper is set, because createHelper on the inner class reads that
        // outer field.
        database = new AppDatabase(this);
        databaseHelperDelegate =  new DatabaseHelperDelegate(database.getDatabaseHelperListener(), database, null) {

            // Left empty, so no prepackaged database file is copied over the supplied connection.
            @Override
            public void movePrepackagedDB(String databaseName, String prepackagedName) { }
        };
    }

    public void onCreate() {
        databaseHelperDelegate.onCreate(databaseWrapper);
    }

    public void onUpgrade(int oldVersion, int newVersion) {
        databaseHelperDelegate.onUpgrade(databaseWrapper,oldVersion,newVersion);
    }

    public void onOpen() {
        databaseHelperDelegate.onOpen(databaseWrapper);
    }

    /**
     * Shares the simple name of the top-level AppDatabase in this package but is a different type:
     * it extends the generated GlobalDatabase class and supplies its own helper.
     */
    class AppDatabase extends GlobalDatabaseGlobalDatabase_Database {

        public AppDatabase(DatabaseHolder holder) {
            super(holder);
        }

        /**
         * Exposes the generated base's internalHelperListener so it can be handed to the
         * DatabaseHelperDelegate in the constructor.
         */
        public DatabaseHelperListener getDatabaseHelperListener(){
            return internalHelperListener;
        }

        @Override
        public OpenHelper createHelper() {
            // Reads databaseWrapper and databaseHelperDelegate from the outer holder at the time
            // it is called.
            return new MySQLHelperImpl(databaseWrapper,databaseHelperDelegate);
        }
    }

}
