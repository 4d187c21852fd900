// Stand-in for DBFlow 3.x's LongProperty: a long column of a model's table.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public class LongProperty extends BaseProperty {
    public LongProperty(Class<?> table, String columnName) {
        super(table, new NameAlias(columnName));
    }
}
