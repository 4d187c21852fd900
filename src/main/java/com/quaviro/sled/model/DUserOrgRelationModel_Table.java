/*
 * Declares typed DBFlow properties for the relation table's five columns and resolves column names
 * back to them. DUserOrgRelationModel uses them to build its queries, and
 * DUserOrgRelationModel_Adapter uses them to bind, list and look up columns.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DUserOrgRelationModel_Table {
    /**
     * Lets a DBFlow content provider resolve column names through getProperty, with the same
     * exception on an unknown name.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return DUserOrgRelationModel_Table.getProperty(columnName);
        }
    };
    public static final Property<Date> lastUpdatedDate = new Property<>(DUserOrgRelationModel.class, "lastUpdatedDate");
    public static final IntProperty orderNo = new IntProperty(DUserOrgRelationModel.class, "orderNo");
    public static final Property<String> orgId = new Property<>(DUserOrgRelationModel.class, "orgId");
    public static final Property<String> relaId = new Property<>(DUserOrgRelationModel.class, "relaId");
    public static final Property<String> userId = new Property<>(DUserOrgRelationModel.class, "userId");

    /**
     * The order matches the adapter's INSERT and CREATE column order: relaId, userId, orgId,
     * lastUpdatedDate, orderNo.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{relaId, userId, orgId, lastUpdatedDate, orderNo};
    }

    public static BaseProperty getProperty(String columnName) {
        // A name is quoted with backticks first if it is not already, so orgId and `orgId` both
        // resolve. Any other name throws IllegalArgumentException, including a DUserModel column
        // such as loginId.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`relaId`":
                return relaId;
            case "`userId`":
                return userId;
            case "`orgId`":
                return orgId;
            case "`lastUpdatedDate`":
                return lastUpdatedDate;
            case "`orderNo`":
                return orderNo;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
