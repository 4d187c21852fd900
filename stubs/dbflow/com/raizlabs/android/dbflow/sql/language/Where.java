// Stand-in for DBFlow 3.x's Where: the WHERE, ORDER BY, LIMIT and OFFSET of a statement.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Where<TModel> extends BaseQueriable<TModel> {
    private final BaseQueriable<TModel> whereBase;
    private final ConditionGroup conditionGroup = ConditionGroup.clause();
    private final List<IProperty> groupBys = new ArrayList<>();
    private final List<OrderBy> orderBys = new ArrayList<>();
    private int limit = -1;
    private int offset = -1;

    Where(BaseQueriable<TModel> whereBase) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
    }

    public Where<TModel> and(SQLCondition condition) {
        conditionGroup.and(condition);
        return this;
    }

    public Where<TModel> or(SQLCondition condition) {
        conditionGroup.or(condition);
        return this;
    }

    public Where<TModel> groupBy(IProperty... properties) {
        groupBys.addAll(Arrays.asList(properties));
        return this;
    }

    public Where<TModel> orderBy(IProperty property, boolean ascending) {
        orderBys.add(OrderBy.fromProperty(property, ascending));
        return this;
    }

    public Where<TModel> orderBy(OrderBy orderBy) {
        orderBys.add(orderBy);
        return this;
    }

    public Where<TModel> limit(int count) {
        limit = count;
        return this;
    }

    public Where<TModel> offset(int offset) {
        this.offset = offset;
        return this;
    }

    @Override
    boolean selectsRows() {
        return whereBase.selectsRows();
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        whereBase.appendQuery(query, args);
        if (!conditionGroup.isEmpty()) {
            query.append(" WHERE ");
            conditionGroup.appendInner(query, args);
        }
        for (int i = 0; i < groupBys.size(); i++) {
            query.append(i == 0 ? " GROUP BY " : ",").append(groupBys.get(i).getQuery());
        }
        for (int i = 0; i < orderBys.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",").append(orderBys.get(i));
        }
        if (limit >= 0 || offset >= 0) {
            query.append(" LIMIT ").append(limit);
        }
        if (offset >= 0) {
            query.append(" OFFSET ").append(offset);
        }
    }
}
