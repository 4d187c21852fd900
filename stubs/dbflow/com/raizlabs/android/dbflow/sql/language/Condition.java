// Stand-in for DBFlow 3.x's Condition: a column, an operator and a value (a literal, another column, or a list).
package com.raizlabs.android.dbflow.sql.language;

import android.database.DatabaseUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class Condition implements SQLCondition {
    private final String column;
    private final String operation;
    private final Object value;
    private final boolean hasValue;

    public Condition(String column, String operation, Object value, boolean hasValue) {
        this.column = column;
        this.operation = operation;
        this.value = value;
        this.hasValue = hasValue;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append(' ').append(operation);
        if (value instanceof Collection) {
            query.append(" (");
            String separator = "";
            for (Object item : (Collection<?>) value) {
                query.append(separator);
                appendValue(query, args, item);
                separator = ",";
            }
            query.append(')');
        } else if (hasValue) {
            query.append(' ');
            appendValue(query, args, value);
        }
    }

    /**
     * A column is written by name, null as NULL; other values take their stored form (a Date its milliseconds, a boolean 1 or 0).
     */
    static void appendValue(StringBuilder query, List<Object> args, Object value) {
        if (value instanceof IProperty) {
            query.append(((IProperty) value).getQuery());
            return;
        }
        Object dbValue = toDatabaseValue(value);
        if (dbValue == null) {
            query.append("NULL");
        } else if (args != null) {
            query.append('?');
            args.add(dbValue);
        } else if (dbValue instanceof Number) {
            query.append(dbValue);
        } else {
            query.append(DatabaseUtils.sqlEscapeString(dbValue.toString()));
        }
    }

    static Object toDatabaseValue(Object value) {
        if (value == null || value instanceof Number || value instanceof String) {
            return value;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
        TypeConverter converter = FlowManager.getTypeConverterForClass(value.getClass());
        return converter != null ? converter.getDBValue(value) : value.toString();
    }
}
