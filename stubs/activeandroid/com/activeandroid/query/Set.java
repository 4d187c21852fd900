// Stand-in for ActiveAndroid 3.1's Set: the SET and WHERE clauses of an UPDATE, with their arguments, and running it.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Set {
    private final Class<? extends Model> table;
    private final String set;
    private final List<Object> arguments = new ArrayList<>();
    private String where;

    Set(Class<? extends Model> table, String set, Object[] args) {
        this.table = table;
        this.set = set;
        addArguments(args);
    }

    public Set where(String where, Object... args) {
        this.where = where;
        addArguments(args);
        return this;
    }

    private void addArguments(Object[] args) {
        for (Object arg : args) {
            arguments.add(From.toArgument(arg));
        }
    }

    public void execute() {
        Cache.openDatabaseFor(table).execSQL("UPDATE `" + TableInfo.getTableName(table) + "` SET " + set + (where == null ? "" : " WHERE " + where), arguments.toArray());
        Model.notifyChange(table);
    }
}
