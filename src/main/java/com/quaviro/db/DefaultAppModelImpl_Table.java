/*
 * Holds one static column descriptor for each of the eleven `App` columns of DefaultAppModelImpl.
 * The container adapter uses them to get cursor keys and to build conditions, for example
 * code.eq(...). getProperty resolves a column name back to its descriptor, and PROPERTY_CONVERTER
 * exposes that lookup to a content provider.
 */
package com.quaviro.db;

import com.alibaba.fastjson.JSONArray;
import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DefaultAppModelImpl_Table {
    /**
     * The content provider's name-to-property lookup goes through getProperty, so it accepts the
     * same names and throws on the same unknown names.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return DefaultAppModelImpl_Table.getProperty(name);
        }
    };

    public static final Property<String> code = new Property<String>(DefaultAppModelImpl.class, "code");

    public static final Property<String> name = new Property<String>(DefaultAppModelImpl.class, "name");

    /**
     * The int columns use IntProperty, while the String, JSONArray and Boolean columns use the
     * generic Property.
     */
    public static final IntProperty minVersionNumber = new IntProperty(DefaultAppModelImpl.class, "minVersionNumber");

    public static final IntProperty versionNumber = new IntProperty(DefaultAppModelImpl.class, "versionNumber");

    public static final IntProperty type = new IntProperty(DefaultAppModelImpl.class, "type");

    public static final Property<String> entryPoint = new Property<String>(DefaultAppModelImpl.class, "entryPoint");

    public static final Property<String> nativeCode = new Property<String>(DefaultAppModelImpl.class, "nativeCode");

    public static final Property<String> downloadUrl = new Property<String>(DefaultAppModelImpl.class, "downloadUrl");

    public static final Property<JSONArray> dependentPlugins = new Property<JSONArray>(DefaultAppModelImpl.class, "dependentPlugins");

    public static final Property<Boolean> isSilentInstallation = new Property<Boolean>(DefaultAppModelImpl.class, "isSilentInstallation");

    public static final Property<String> startupParams = new Property<String>(DefaultAppModelImpl.class, "startupParams");

    /**
     * A new array is built on each call, so callers may change it freely. Its order is the same as
     * the statement binding order in the container adapter.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[] { code,name,minVersionNumber,versionNumber,type,entryPoint,nativeCode,downloadUrl,dependentPlugins,isSilentInstallation,startupParams };
    }
    public static BaseProperty getProperty(String columnName) {
        // quoteIfNeeded adds backticks when they are missing, so "code" and "`code`" both reach
        // case "`code`".
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`code`":
                return code;

            case "`name`":
                return name;

            case "`minVersionNumber`":
                return minVersionNumber;

            case "`versionNumber`":
                return versionNumber;

            case "`type`":
                return type;

            case "`entryPoint`":
                return entryPoint;

            case "`nativeCode`":
                return nativeCode;

            case "`downloadUrl`":
                return downloadUrl;

            case "`dependentPlugins`":
                return dependentPlugins;

            case "`isSilentInstallation`":
                return isSilentInstallation;

            case "`startupParams`":
                return startupParams;

            default:
                // Any name that is not one of the eleven columns, for example a column from
                // another table, ends here.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

}
