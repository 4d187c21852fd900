/*
 * Holds the typed column properties of the history table, which the model uses in its queries and
 * the adapter uses for binding and conditions. getProperty maps a column name to its property
 * after quoting it, and PROPERTY_CONVERTER offers the same lookup to DBFlow's content-provider
 * layer.
 */
package com.quaviro.app.develop;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DevelopRemoteUrlHistoryModel_Table {
    public static final Property<String> url = new Property(DevelopRemoteUrlHistoryModel.class, "url");

    public static final Property<Date> lastUsedDate = new Property(DevelopRemoteUrlHistoryModel.class, "lastUsedDate");

    public static final IProperty[] getAllColumnProperties() {
        // A new array on each call, in the same url-then-lastUsedDate order as the insert columns.
        return new IProperty[]{url, lastUsedDate};
    }

    public static BaseProperty getProperty(String columnName) {
        // quoteIfNeeded wraps a bare name in backticks, so both "url" and "`url`" reach the first
        // case; any other name throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`url`":
                return url;
            case "`lastUsedDate`":
                return lastUsedDate;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String name) {
            return DevelopRemoteUrlHistoryModel_Table.getProperty(name);
        }
    };

}
