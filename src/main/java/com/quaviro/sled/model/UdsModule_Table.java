/*
 * Holds the column property constants for `uds_modules` and resolves a column name to its
 * property. The adapter and container take cursor keys and the id condition from these constants.
 * getAllColumnProperties returns them in the same order as the INSERT column list.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class UdsModule_Table {

    /**
     * Lets BaseContentProvider turn a column name into a property by delegating to getProperty, so
     * an unknown name throws here too.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return getProperty(columnName);
        }
    };

    public static final Property<String> id = new Property<>(UdsModule.class, "id");
    public static final Property<String> description = new Property<>(UdsModule.class, "description");
    public static final Property<String> code = new Property<>(UdsModule.class, "code");
    public static final Property<String> name = new Property<>(UdsModule.class, "name");
    public static final Property<String> icon = new Property<>(UdsModule.class, "icon");
    public static final IntProperty type = new IntProperty(UdsModule.class, "type");
    public static final IntProperty orderNo = new IntProperty(UdsModule.class, "orderNo");

    /**
     * A new array is built on each call, so a caller that changes it does not alter what later
     * callers receive.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id,description,code,name,icon,type,orderNo};
    }

    public static BaseProperty getProperty(String columnName) {
        // Quoting first lets both id and `id` reach the backticked cases below. Matching is
        // case-sensitive, so orderno does not match `orderNo` and falls to the throw.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`description`": {
                return description;
            }
            case "`code`": {
                return code;
            }
            case "`name`": {
                return name;
            }
            case "`icon`": {
                return icon;
            }
            case "`type`": {
                return type;
            }
            case "`orderNo`": {
                return orderNo;
            }
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }

}
