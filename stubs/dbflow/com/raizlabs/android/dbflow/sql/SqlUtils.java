// Stand-in for DBFlow 3.x's SqlUtils: the first column of the first row of a query as a number.
package com.raizlabs.android.dbflow.sql;

import android.database.Cursor;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class SqlUtils {
    public static long longForQuery(DatabaseWrapper wrapper, String query) {
        return longForQuery(wrapper, query, null);
    }

    public static long longForQuery(DatabaseWrapper wrapper, String query, String[] args) {
        Cursor cursor = wrapper.rawQuery(query, args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
