// Stand-in for DBFlow 3.x's QueryBuilder: quoting of names in the SQL the library writes.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /**
     * Puts a name between backticks unless it is quoted already or is an expression such as * or COUNT(*).
     */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`") || name.equals("*") || name.contains("(") || name.contains(".")) {
            return name;
        }
        return "`" + name.replace("`", "``") + "`";
    }
}
