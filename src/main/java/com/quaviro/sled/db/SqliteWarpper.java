package com.quaviro.sled.db;

/**
 * Turns a select into its count query and into one page of it.
 */
public class SqliteWarpper implements ISqlWarpper {
    protected final String sql;

    public SqliteWarpper(String sql) {
        this.sql = sql.trim().replaceAll(";+$", "");
    }

    @Override
    public String getOrginalSql() {
        return sql;
    }

    @Override
    public String getCountSql() {
        return "select count(*) from (" + sql + ")";
    }

    @Override
    public String getDataSql(long offset, long limitCount) {
        return "select * from (" + sql + ") limit " + limitCount + " offset " + offset;
    }
}
