// Stand-in for DBFlow 3.x's From: the FROM part of a SELECT or DELETE, with its alias and joins.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

public class From<TModel> extends BaseQueriable<TModel> {
    private final String statement;
    private final boolean selectsRows;
    private final List<Join<?, TModel>> joins = new ArrayList<>();
    private String alias;

    From(String statement, boolean selectsRows, Class<TModel> table) {
        super(table);
        this.statement = statement;
        this.selectsRows = selectsRows;
    }

    public From<TModel> as(String alias) {
        this.alias = alias;
        return this;
    }

    public <TJoin> Join<TJoin, TModel> leftOuterJoin(Class<TJoin> table) {
        Join<TJoin, TModel> join = new Join<>(this, "LEFT OUTER JOIN", table);
        joins.add(join);
        return join;
    }

    public Where<TModel> where(SQLCondition... conditions) {
        Where<TModel> where = new Where<>(this);
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        return where().orderBy(property, ascending);
    }

    public Where<TModel> offset(int offset) {
        return where().offset(offset);
    }

    @Override
    boolean selectsRows() {
        return selectsRows;
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        query.append(statement).append("FROM ").append(FlowManager.getModelAdapter(getTable()).getTableName());
        if (alias != null) {
            query.append(" AS ").append(QueryBuilder.quoteIfNeeded(alias));
        }
        for (Join<?, TModel> join : joins) {
            join.appendJoin(query, args);
        }
    }
}
