// Stand-in for DBFlow 3.x's NameAlias: a column or table name, optionally qualified by a table alias.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;

public class NameAlias {
    private final String name;
    private final String tableName;

    public NameAlias(String name) {
        this(name, null);
    }

    public NameAlias(String name, String tableName) {
        this.name = name;
        this.tableName = tableName;
    }

    public String getAliasName() {
        return name;
    }

    public String getNamePropertyRaw() {
        return name;
    }

    public String getQuery() {
        String quoted = QueryBuilder.quoteIfNeeded(name);
        return tableName == null ? quoted : QueryBuilder.quoteIfNeeded(tableName) + "." + quoted;
    }
}
