// Stand-in for DBFlow 3.x's Select: SELECT of all columns or of the given properties and functions.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final String columns;
    private final boolean selectsRows;

    public Select(IProperty... properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property.getQuery());
        }
        this.selectsRows = properties.length == 0;
        this.columns = selectsRows ? "*" : columns.toString();
    }

    Select(String columns) {
        this.columns = columns;
        this.selectsRows = true;
    }

    public <TModel> From<TModel> from(Class<TModel> table) {
        return new From<>("SELECT " + columns + " ", selectsRows, table);
    }
}
