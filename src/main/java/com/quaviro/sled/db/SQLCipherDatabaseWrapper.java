package com.quaviro.sled.db;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * Lets DBFlow run on a database opened with SQLCipher.
 */
public class SQLCipherDatabaseWrapper implements DatabaseWrapper {
    private final SQLiteDatabase database;

    public static SQLCipherDatabaseWrapper from(SQLiteDatabase database) {
        return new SQLCipherDatabaseWrapper(database);
    }

    SQLCipherDatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void execSQL(String query) {
        database.execSQL(query);
    }

    @Override
    public void beginTransaction() {
        database.beginTransaction();
    }

    @Override
    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    @Override
    public void endTransaction() {
        database.endTransaction();
    }

    @Override
    public DatabaseStatement compileStatement(String rawQuery) {
        return new Statement(database.compileStatement(rawQuery));
    }

    @Override
    public Cursor rawQuery(String query, String[] selectionArgs) {
        return database.rawQuery(query, selectionArgs);
    }

    @Override
    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    static class Statement implements DatabaseStatement {
        private final SQLiteStatement statement;

        Statement(SQLiteStatement statement) {
            this.statement = statement;
        }

        @Override
        public long executeUpdateDelete() {
            return statement.executeUpdateDelete();
        }

        @Override
        public void close() {
            statement.close();
        }

        @Override
        public long executeInsert() {
            return statement.executeInsert();
        }

        @Override
        public void bindString(int index, String s) {
            statement.bindString(index, s);
        }

        @Override
        public void bindNull(int index) {
            statement.bindNull(index);
        }

        @Override
        public void bindLong(int index, long aLong) {
            statement.bindLong(index, aLong);
        }

        @Override
        public void bindDouble(int index, double aDouble) {
            statement.bindDouble(index, aDouble);
        }

        @Override
        public void bindBlob(int index, byte[] bytes) {
            statement.bindBlob(index, bytes);
        }
    }
}
