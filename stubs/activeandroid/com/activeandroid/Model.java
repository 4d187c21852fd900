// Stand-in for the ActiveAndroid 3.1 fork's Model: a row of its class's @Table, which saves and deletes itself; rows are identified by their @Key columns or their id, the SQLite rowid.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.content.ContentProvider;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class Model {
    /**
     * The id of the model's row (its SQLite rowid) once it is saved or loaded.
     */
    protected Long mId;

    public Long getMId() {
        return mId;
    }

    void setMId(long id) {
        mId = id;
    }

    /**
     * Updates the model's row: the one it was loaded from or saved to, else the one with the same @Key values; inserts a row when there is none.
     */
    public void save() {
        save(true);
    }

    /**
     * Saves as save() does, telling the table's observers only when notifyChange is true.
     */
    public void save(boolean notifyChange) {
        TableInfo tableInfo = Cache.getTableInfo(getClass());
        SQLiteDatabaseCompat db = Cache.openDatabaseFor(getClass());
        ContentValues values = tableInfo.toContentValues(this);
        String table = "`" + tableInfo.getTableName() + "`";
        if (mId == null) {
            List<String> args = new ArrayList<>();
            String keyWhere = tableInfo.keyWhere(this, args);
            if (keyWhere != null) {
                Cursor cursor = db.rawQuery("SELECT rowid FROM " + table + " WHERE " + keyWhere, args.toArray(new String[0]));
                try {
                    if (cursor.moveToFirst()) {
                        mId = cursor.getLong(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (mId == null || db.update(table, values, "rowid=?", new String[]{mId.toString()}) == 0) {
            mId = db.insert(table, null, values);
        }
        if (notifyChange) {
            notifyChange(getClass());
        }
    }

    /**
     * Deletes the model's row, found as save() finds it.
     */
    public void delete() {
        TableInfo tableInfo = Cache.getTableInfo(getClass());
        String table = "`" + tableInfo.getTableName() + "`";
        List<String> args = new ArrayList<>();
        if (mId != null) {
            args.add(mId.toString());
        }
        String where = mId != null ? "rowid=?" : tableInfo.keyWhere(this, args);
        if (where != null) {
            Cache.openDatabaseFor(getClass()).delete(table, where, args.toArray(new String[0]));
            mId = null;
            notifyChange(getClass());
        }
    }

    /**
     * Sets the column fields from a JSON object keyed by column name, such as a server record or toJsonObject(); columns it lacks keep their values.
     */
    public void loadFromJSONObject(JSONObject json) {
        Cache.getTableInfo(getClass()).loadFromJson(this, json);
    }

    /**
     * The stored columns, by column name, in their stored form.
     */
    public JSONObject toJsonObject() {
        return Cache.getTableInfo(getClass()).toJson(this);
    }

    /**
     * Tells the observers of the table of an ActiveAndroid model class that its data changed.
     */
    public static void notifyChange(Class<?> type) {
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
    }

    /**
     * Tells the observers of the data of another model class (the DBFlow ones) that it changed.
     */
    public static void notifyDChange(Class<?> type) {
        notifyDChange(type, null);
    }

    public static void notifyDChange(Class<?> type, String id) {
        Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(type, id), null);
    }

    /**
     * Two models are equal when they are of the same table and stand for the same stored row.
     */
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof Model && mId != null && mId.equals(((Model) obj).mId)
                && TableInfo.getTableName(getClass()).equals(TableInfo.getTableName(obj.getClass()));
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : 31 * TableInfo.getTableName(getClass()).hashCode() + mId.hashCode();
    }
}
