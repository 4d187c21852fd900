// Stand-in for DBFlow 3.x's Delete: DELETE of the rows of a table.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>("DELETE ", false, table);
    }
}
