/*
 * Adapts an already opened database, SQLCipher or built-in, into a DBFlow DatabaseHolder so DBFlow
 * models can run on it. The constructor registers type converters, wraps the raw database in a
 * DBFlow DatabaseWrapper, builds the AppDatabase definition whose helper is a MySQLHelperImpl over
 * that wrapper, and creates the DatabaseHelperDelegate. Because nothing here opens a database
 * file, the owner has to call onCreate, onUpgrade and onOpen itself; each one forwards to the
 * delegate with the shared wrapper.
 */
package com.quaviro.sled.db;

import com.quaviro.sled.db.compat.BuiltinSQLiteDatabase;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SqlCipherSQLiteDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.AppDatabaseAppDatabase_Database;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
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

public class MyDatabaseHolder extends DatabaseHolder {
    protected DatabaseWrapper databaseWrapper;
    protected SQLiteDatabaseCompat sqLiteDatabaseCompat;
    protected AppDatabase database;
    protected DatabaseHelperDelegate databaseHelperDelegate;

    public MyDatabaseHolder(SQLiteDatabaseCompat sqLiteDatabaseCompat){
        this.sqLiteDatabaseCompat = sqLiteDatabaseCompat;
        // These converters let DBFlow store Calendar, Boolean, dates and JSON or Gson objects in
        // columns.
        typeConverters.put(Calendar.class, new CalendarConverter());
        typeConverters.put(Boolean.class, new BooleanConverter());
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(java.sql.Date.class, new SqlDateConverter());
        typeConverters.put(JSONObject.class, new JSONObjectConverter());
        typeConverters.put(JSONArray.class, new JSONArrayConverter());
        typeConverters.put(JsonObject.class, new GSONObjectConverter());
        typeConverters.put(JsonArray.class, new GSONArrayConverter());

        if(sqLiteDatabaseCompat instanceof SqlCipherSQLiteDatabase){
            SqlCipherSQLiteDatabase sqlCipherSQLiteDatabase = (SqlCipherSQLiteDatabase) sqLiteDatabaseCompat;
            this.databaseWrapper = SQLCipherDatabaseWrapper.from(sqlCipherSQLiteDatabase.getDatabase());
        } else{
            // Any implementation other than the SQLCipher one is cast to BuiltinSQLiteDatabase, so
            // a third kind would throw ClassCastException here.
            BuiltinSQLiteDatabase builtinSQLiteDatabase = (BuiltinSQLiteDatabase)sqLiteDatabaseCompat;
            this.databaseWrapper = AndroidDatabase.from(builtinSQLiteDatabase.getDatabase());
        }

        // createHelper reads databaseHelperDelegate when it is called, not when AppDatabase is
        // built, so it only passes a non-null delegate if called after the assignment below.
        this.database = new AppDatabase(this){
            @Override
            public OpenHelper createHelper() {
                final OpenHelper openHelper = new MySQLHelperImpl(MyDatabaseHolder.this.databaseWrapper,
                        MyDatabaseHolder.this.databaseHelperDelegate);

                return openHelper;
            }
        };
        // The delegate forwards DBFlow's lifecycle callbacks to AppDatabase's internal listener,
        // and it has no backup helper.
        this.databaseHelperDelegate = new DatabaseHelperDelegate(database.getDatabaseHelperListener(), this.database, null){
            @Override
            public void onCreate(DatabaseWrapper db) {
                super.onCreate(db);
            }

            @Override
            public void movePrepackagedDB(String databaseName, String prepackagedName) {

            }
        };
    }

    /**
     * Runs DBFlow's create step, including table creation, on the wrapped database.
     */
    public void onCreate(){
        this.databaseHelperDelegate.onCreate(this.databaseWrapper);
    }

    public void onUpgrade(int oldVersion, int newVersion){
        this.databaseHelperDelegate.onUpgrade(this.databaseWrapper, oldVersion, newVersion);
    }

    public void onOpen(){
        this.databaseHelperDelegate.onOpen(this.databaseWrapper);
    }

    class AppDatabase extends AppDatabaseAppDatabase_Database{

        public AppDatabase(DatabaseHolder holder){
            super(holder);
        }

        /**
         * Exposes the definition's protected internal listener so the holder can hand it to the
         * delegate.
         */
        public DatabaseHelperListener getDatabaseHelperListener(){
            return this.internalHelperListener;
        }
    }
}
