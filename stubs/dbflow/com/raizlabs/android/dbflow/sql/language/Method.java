// Stand-in for DBFlow 3.x's Method: SQL functions usable as selected columns.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class Method extends Property<Object> {
    private Method(String function, IProperty... properties) {
        super(null, function + "(" + columns(properties) + ")");
    }

    private static String columns(IProperty... properties) {
        if (properties.length == 0) {
            return "*";
        }
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            columns.append(columns.length() == 0 ? "" : ",").append(property.getQuery());
        }
        return columns.toString();
    }

    public static Method count(IProperty... properties) {
        return new Method("COUNT", properties);
    }

    public static Method max(IProperty... properties) {
        return new Method("MAX", properties);
    }
}
