// Stand-in for DBFlow 3.x's Property: a column of any type of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public class Property<T> extends BaseProperty {
    public Property(Class<?> table, String columnName) {
        this(table, new NameAlias(columnName));
    }

    public Property(Class<?> table, NameAlias nameAlias) {
        super(table, nameAlias);
    }
}
