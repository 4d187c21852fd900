/*
 * Maps column names for DeleteAfterReadMessageModel to DBFlow property objects, with msgId as its
 * single column. getAllColumnProperties lists that column and getProperty resolves a name to it.
 * PROPERTY_CONVERTER passes content-provider name lookups to getProperty, so all three share one
 * column set.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DeleteAfterReadMessageModel_Table {
    public static final Property<String> msgId = new Property<String>(DeleteAfterReadMessageModel.class, "msgId");

    public final static BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String propertyName) {
            return getProperty(propertyName);
        }
    };

    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{msgId};
    }

    public static BaseProperty getProperty(String columnName) {
        // Quoting first lets a bare name such as msgId match the backticked constant below.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        // The hash picks a case, and the equals check rejects any other name that shares that
        // hash. An unmatched name falls through to the exception.
        switch (columnName.hashCode()) {
            case -1764035644:
                if (columnName.equals("`msgId`")) {
                    return msgId;
                }
            default:
                break;
        }
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }

}
