package com.quaviro.sled.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaviro.sled.util.ConvertUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Reads a raw query page by page; each load returns the next page as rows of column to value.
 */
public class SqlitePager {
    protected final SQLiteDatabase db;
    protected final ISqlWarpper sqlWarpper;
    protected int pageSize = 25;
    protected long offset = 0;

    public SqlitePager(SQLiteDatabase db, String sql) {
        this.db = db;
        this.sqlWarpper = new SqliteWarpper(sql);
    }

    public int getPageSize() {
        return pageSize;
    }

    public synchronized List<HashMap<String, Object>> load() {
        Cursor cr = db.rawQuery(sqlWarpper.getDataSql(offset, pageSize), null);
        try {
            List<HashMap<String, Object>> page = ConvertUtil.mapArrayFromCursor(cr);
            offset += page.size();
            return page;
        } finally {
            cr.close();
        }
    }
}
