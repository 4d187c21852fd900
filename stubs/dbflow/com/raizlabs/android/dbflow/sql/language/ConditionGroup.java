// Stand-in for DBFlow 3.x's ConditionGroup: conditions joined by AND or OR, in parentheses when nested.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

public class ConditionGroup implements SQLCondition {
    private final List<SQLCondition> conditions = new ArrayList<>();
    private final List<String> operators = new ArrayList<>();

    public static ConditionGroup clause() {
        return new ConditionGroup();
    }

    public ConditionGroup and(SQLCondition condition) {
        return add("AND", condition);
    }

    public ConditionGroup or(SQLCondition condition) {
        return add("OR", condition);
    }

    private ConditionGroup add(String operator, SQLCondition condition) {
        if (condition != null) {
            operators.add(operator);
            conditions.add(condition);
        }
        return this;
    }

    boolean isEmpty() {
        for (SQLCondition condition : conditions) {
            if (!(condition instanceof ConditionGroup) || !((ConditionGroup) condition).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Appends the conditions without the surrounding parentheses; empty nested groups are left out.
     */
    void appendInner(StringBuilder query, List<Object> args) {
        boolean first = true;
        for (int i = 0; i < conditions.size(); i++) {
            SQLCondition condition = conditions.get(i);
            if (condition instanceof ConditionGroup && ((ConditionGroup) condition).isEmpty()) {
                continue;
            }
            if (!first) {
                query.append(' ').append(operators.get(i)).append(' ');
            }
            condition.appendConditionToQuery(query, args);
            first = false;
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('(');
        appendInner(query, args);
        query.append(')');
    }
}
