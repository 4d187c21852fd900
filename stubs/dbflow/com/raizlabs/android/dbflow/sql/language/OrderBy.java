// Stand-in for DBFlow 3.x's OrderBy: one term of an ORDER BY clause.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class OrderBy {
    private final String term;

    private OrderBy(String term) {
        this.term = term;
    }

    public static OrderBy fromProperty(IProperty property, boolean ascending) {
        return new OrderBy(property.getQuery() + (ascending ? " ASC" : " DESC"));
    }

    /**
     * The whole term as given, for orderings that a column and a direction can't express.
     */
    public static OrderBy fromString(String orderByString) {
        return new OrderBy(orderByString);
    }

    @Override
    public String toString() {
        return term;
    }
}
