package com.quaviro.sled.db.compat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database file with the given engine and calls back with the compat handle: onCreate for a
 * new file, onUpgrade when the stored version is older, then onOpen. The file is opened as soon as
 * the helper is made, so the callbacks have run when the constructor returns.
 */
public abstract class SQLiteOpenHelperCompat {
    protected final SQLiteDatabaseType type;
    protected SQLiteOpenHelper builtinHelper;
    protected net.sqlcipher.database.SQLiteOpenHelper cipherHelper;
    protected final String password;
    protected SQLiteDatabaseCompat database;

    /**
     * A file of the default engine; name may be an absolute path.
     */
    public SQLiteOpenHelperCompat(Context context, String name, int version) {
        this(context, SQLiteDatabaseCompat.DEFAULT_TYPE, name, version, SQLiteDatabaseCompat.DBPWD);
    }

    public SQLiteOpenHelperCompat(Context context, SQLiteDatabaseType type, String name, int version, String password) {
        this.type = type;
        this.password = password;
        if (type == SQLiteDatabaseType.SQLCIPHER) {
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            cipherHelper = new net.sqlcipher.database.SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(net.sqlcipher.database.SQLiteDatabase db) {
                    SQLiteOpenHelperCompat.this.onCreate(wrap(db));
                }

                @Override
                public void onUpgrade(net.sqlcipher.database.SQLiteDatabase db, int oldVersion, int newVersion) {
                    SQLiteOpenHelperCompat.this.onUpgrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onOpen(net.sqlcipher.database.SQLiteDatabase db) {
                    SQLiteOpenHelperCompat.this.onOpen(wrap(db));
                }
            };
        } else {
            builtinHelper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    SQLiteOpenHelperCompat.this.onCreate(wrap(db));
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    SQLiteOpenHelperCompat.this.onUpgrade(wrap(db), oldVersion, newVersion);
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    SQLiteOpenHelperCompat.this.onOpen(wrap(db));
                }
            };
        }
        getWritableDatabase();
    }

    /**
     * One compat handle per opened database, so every callback of one open gets the same object.
     */
    protected SQLiteDatabaseCompat wrap(SQLiteDatabase db) {
        if (!(database instanceof BuiltinSQLiteDatabase) || ((BuiltinSQLiteDatabase) database).getDatabase() != db)
            database = new BuiltinSQLiteDatabase(db);
        return database;
    }

    protected SQLiteDatabaseCompat wrap(net.sqlcipher.database.SQLiteDatabase db) {
        if (!(database instanceof SqlCipherSQLiteDatabase) || ((SqlCipherSQLiteDatabase) database).getDatabase() != db)
            database = new SqlCipherSQLiteDatabase(db);
        return database;
    }

    public synchronized SQLiteDatabaseCompat getWritableDatabase() {
        if (cipherHelper != null)
            return wrap(cipherHelper.getWritableDatabase(password));
        return wrap(builtinHelper.getWritableDatabase());
    }

    public synchronized void close() {
        if (cipherHelper != null)
            cipherHelper.close();
        else
            builtinHelper.close();
        database = null;
    }

    public void onCreate(SQLiteDatabaseCompat db) {
    }

    public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
    }

    public void onOpen(SQLiteDatabaseCompat db) {
    }
}
