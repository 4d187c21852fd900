// Stand-in for DBFlow 3.x's BaseProperty: a column that builds the conditions of a query.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Condition;
import com.raizlabs.android.dbflow.sql.language.NameAlias;

import java.util.Collection;

public abstract class BaseProperty implements IProperty {
    protected final Class<?> table;
    protected final NameAlias nameAlias;

    protected BaseProperty(Class<?> table, NameAlias nameAlias) {
        this.table = table;
        this.nameAlias = nameAlias;
    }

    @Override
    public String getQuery() {
        return nameAlias.getQuery();
    }

    @Override
    public String getCursorKey() {
        return getQuery();
    }

    @Override
    public String getContainerKey() {
        return nameAlias.getNamePropertyRaw();
    }

    @Override
    public NameAlias getNameAlias() {
        return nameAlias;
    }

    /**
     * The same column qualified by a table alias, for joins.
     */
    public Property withTable(NameAlias tableAlias) {
        return new Property<>(table, new NameAlias(nameAlias.getNamePropertyRaw(), tableAlias.getAliasName()));
    }

    /**
     * Equal to a value, or to another column when value is a property; a null value gives "= NULL", which matches no row.
     */
    public Condition eq(Object value) {
        return new Condition(getQuery(), "=", value, true);
    }

    public Condition notEq(Object value) {
        return new Condition(getQuery(), "!=", value, true);
    }

    public Condition lessThanOrEq(Object value) {
        return new Condition(getQuery(), "<=", value, true);
    }

    public Condition like(String pattern) {
        return new Condition(getQuery(), "LIKE", pattern, true);
    }

    public Condition in(Collection<?> values) {
        return new Condition(getQuery(), "IN", values, true);
    }

    public Condition isNull() {
        return new Condition(getQuery(), "IS NULL", null, false);
    }

    public Condition isNotNull() {
        return new Condition(getQuery(), "IS NOT NULL", null, false);
    }
}
