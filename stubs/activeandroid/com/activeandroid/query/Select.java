// Stand-in for ActiveAndroid 3.1's Select: SELECT of all columns or of the given ones.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    final String columns;

    public Select() {
        this("*");
    }

    public Select(String... columns) {
        this.columns = String.join(", ", columns);
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}
