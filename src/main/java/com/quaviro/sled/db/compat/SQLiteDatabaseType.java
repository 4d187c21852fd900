package com.quaviro.sled.db.compat;

/**
 * The SQLite engine a database file is opened with: the platform's own, or SQLCipher (encrypted
 * with {@link SQLiteDatabaseCompat#DBPWD}).
 */
public enum SQLiteDatabaseType {
    BUILTIN,
    SQLCIPHER
}
