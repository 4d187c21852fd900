/*
 * Holds the typed column properties of the LocationShareMember model and resolves a column name to
 * its property. The results serve query building and content-provider name lookups through
 * PROPERTY_CONVERTER.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.DoubleProperty;
import com.raizlabs.android.dbflow.sql.language.property.FloatProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DLocationShareMemberModel_Table {
    public static final Property<String> sessionId = new Property(DLocationShareMemberModel.class, "sessionId");
    public static final Property<String> userId = new Property(DLocationShareMemberModel.class, "userId");
    public static final Property<String> name = new Property(DLocationShareMemberModel.class, "name");
    public static final Property<String> eCode = new Property(DLocationShareMemberModel.class, "eCode");
    public static final DoubleProperty longitude = new DoubleProperty(DLocationShareMemberModel.class, "longitude");
    public static final DoubleProperty latitude = new DoubleProperty(DLocationShareMemberModel.class, "latitude");
    public static final FloatProperty compassDegress = new FloatProperty(DLocationShareMemberModel.class, "compassDegress");
    /**
     * Delegates to getProperty, so unknown names throw the same IllegalArgumentException.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return getProperty(name);
        }
    };

    /**
     * Returns a new array on each call, in the same column order the container binds: sessionId,
     * userId, name, eCode, longitude, latitude, compassDegress.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{sessionId, userId, name, eCode, longitude, latitude, compassDegress};
    }

    public static BaseProperty getProperty(String columnName) {
        // The name passes through quoteIfNeeded before matching, so both userId and `userId`
        // resolve to the userId property. Matching is exact and case-sensitive, so UserId falls
        // through to the default branch and throws.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`sessionId`":
                return sessionId;
            case "`userId`":
                return userId;
            case "`name`":
                return name;
            case "`eCode`":
                return eCode;
            case "`longitude`":
                return longitude;
            case "`latitude`":
                return latitude;
            case "`compassDegress`":
                return compassDegress;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
