// Stand-in for DBFlow 3.x's SQLCondition: a piece of a WHERE, ON or SET clause.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLCondition {
    /**
     * Appends the condition; its values go to args as ? placeholders, or into the SQL as literals when args is null.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
