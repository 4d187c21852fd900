/*
 * Gives one SQL statement as written, as a count query, and paged.
 */
package com.quaviro.sled.db;

public interface ISqlWarpper {
    String getOrginalSql();

    String getCountSql();

    String getDataSql(long offset, long limitCount);
}
