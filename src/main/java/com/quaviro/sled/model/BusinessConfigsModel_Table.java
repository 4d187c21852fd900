/*
 * Declares the typed column handles for the `BusinessConfigs` table and resolves a column name
 * back to its handle. BusinessConfigsModel_Container uses them for cursor keys and for the id
 * condition.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class BusinessConfigsModel_Table {
    
    public static final Property<String> id = new Property<String>(BusinessConfigsModel.class, "id");
    
    public static final Property<String> code = new Property<String>(BusinessConfigsModel.class, "code");
    
    public static final Property<String> name = new Property<String>(BusinessConfigsModel.class, "name");
    
    public static final Property<String> value = new Property<String>(BusinessConfigsModel.class, "value");
    
    public static final Property<String> securityLevel = new Property<String>(BusinessConfigsModel.class, "securityLevel");
    
    public static final Property<String> eCode = new Property<String>(BusinessConfigsModel.class, "eCode");
    
    /**
     * Lets a content provider turn a column name into its property by delegating to getProperty,
     * so the same quoting and error rules apply.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
             return BusinessConfigsModel_Table.getProperty(name);
         }
    };

    /**
     * Builds a new array on each call, in the same order as the statement parameters in the
     * container adapter.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{
                id,code,name,value,securityLevel,eCode};
    }
    public static BaseProperty getProperty(String columnName) {
        // Quoting first lets plain and already-quoted names both match: "code" becomes "`code`"
        // and hits the second case, while "`code`" is left as is. Matching is exact and
        // case-sensitive, so "Code" falls to the default and throws.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`" :
                return id;
            case "`code`" :
                return code;
            case "`name`" :
                return name;
            case "`value`" :
                return value;
            case "`securityLevel`" :
                return securityLevel;
            case "`eCode`" :
                return eCode;
            default:
            throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
