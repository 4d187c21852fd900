// Stand-in for DBFlow 3.x's Join: a joined table of a From, with its alias and ON condition.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;

import java.util.List;

public class Join<TModel, TFromModel> {
    private final From<TFromModel> from;
    private final String type;
    private final Class<TModel> table;
    private final ConditionGroup on = ConditionGroup.clause();
    private String alias;

    Join(From<TFromModel> from, String type, Class<TModel> table) {
        this.from = from;
        this.type = type;
        this.table = table;
    }

    public Join<TModel, TFromModel> as(String alias) {
        this.alias = alias;
        return this;
    }

    public From<TFromModel> on(SQLCondition... conditions) {
        for (SQLCondition condition : conditions) {
            on.and(condition);
        }
        return from;
    }

    void appendJoin(StringBuilder query, List<Object> args) {
        query.append(' ').append(type).append(' ').append(FlowManager.getModelAdapter(table).getTableName());
        if (alias != null) {
            query.append(" AS ").append(QueryBuilder.quoteIfNeeded(alias));
        }
        if (!on.isEmpty()) {
            query.append(" ON ");
            on.appendInner(query, args);
        }
    }
}
