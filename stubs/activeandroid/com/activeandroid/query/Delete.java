// Stand-in for ActiveAndroid 3.1's Delete: DELETE of the rows of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }
}
