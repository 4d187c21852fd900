// Stand-in for ActiveAndroid 3.1's Join: a joined table of a From, with its alias and ON clause.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Join {
    private final From from;
    private final Class<? extends Model> table;
    private String alias;
    private String on;

    Join(From from, Class<? extends Model> table) {
        this.from = from;
        this.table = table;
    }

    public Join as(String alias) {
        this.alias = alias;
        return this;
    }

    public From on(String on) {
        this.on = on;
        return from;
    }

    String toSql() {
        if (ActiveAndroid.isInitialized()) {
            Cache.openDatabaseFor(table); // the joined table is created, as the queried one is
        }
        return " JOIN `" + TableInfo.getTableName(table) + "`" + (alias == null ? "" : " AS " + alias) + (on == null ? "" : " ON " + on);
    }
}
