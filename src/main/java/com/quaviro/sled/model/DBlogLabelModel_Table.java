/*
 * Holds the static column properties for the BlogLabelModel table. The container file uses them to
 * get cursor keys and to build the labelId condition. getProperty turns a column name back into
 * its property, and PROPERTY_CONVERTER exposes that lookup to BaseContentProvider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DBlogLabelModel_Table {

    /**
     * Delegates to getProperty, so a name the table does not know throws instead of returning
     * null.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        public IProperty fromName(String nameAlias) {
            return getProperty(nameAlias);
        }
    };

    public static final Property<String> labelId = new Property<>(DBlogLabelModel.class, "labelId");

    public static final Property<String> labelName = new Property<>(DBlogLabelModel.class, "labelName");

    public static final IntProperty labelOrder = new IntProperty(DBlogLabelModel.class, "labelOrder");

    public static final IntProperty naviType = new IntProperty(DBlogLabelModel.class, "naviType");

    public static final Property<Boolean> isSystem = new Property<>(DBlogLabelModel.class, "isSystem");

    public static final Property<Boolean> isTab = new Property<>(DBlogLabelModel.class, "isTab");

    public static final Property<String> labelDescription = new Property<>(DBlogLabelModel.class, "labelDescription");

    /**
     * Builds a new array on each call, in the same order as the container's bind positions 1
     * through 7.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{labelId, labelName, labelOrder, naviType, isSystem, isTab, labelDescription};
    }

    public static BaseProperty getProperty(String columnName) {
        // The name goes through QueryBuilder.quoteIfNeeded before it is matched. Every case is
        // written in backtick-quoted form.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`labelId`":
                return labelId;
            case "`labelName`":
                return labelName;
            case "`labelOrder`":
                return labelOrder;
            case "`naviType`":
                return naviType;
            case "`isSystem`":
                return isSystem;
            case "`isTab`":
                return isTab;
            case "`labelDescription`":
                return labelDescription;
            default:
                // Thrown for any name that is not one of the seven columns above.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
