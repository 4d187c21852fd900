// Stand-in for ActiveAndroid 3.1's Update: UPDATE of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    private final Class<? extends Model> table;

    public Update(Class<? extends Model> table) {
        this.table = table;
    }

    /**
     * The SET clause, with ? placeholders for args.
     */
    public Set set(String set, Object... args) {
        return new Set(table, set, args);
    }
}
