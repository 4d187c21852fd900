// Stand-in for DBFlow 3.x's Set: the SET part of an UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class Set<TModel> extends BaseQueriable<TModel> {
    private final SQLCondition[] conditions;

    Set(Class<TModel> table, SQLCondition[] conditions) {
        super(table);
        this.conditions = conditions;
    }

    public Where<TModel> where(SQLCondition... conditions) {
        Where<TModel> where = new Where<>(this);
        for (SQLCondition condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        query.append("UPDATE ").append(FlowManager.getModelAdapter(getTable()).getTableName()).append(" SET ");
        for (int i = 0; i < conditions.length; i++) {
            query.append(i == 0 ? "" : ",");
            conditions[i].appendConditionToQuery(query, args);
        }
    }
}
