/*
 * Describes the columns of the MultiThreadDownloadModel table as typed DBFlow properties so
 * queries can refer to them without raw strings. Each static property binds one column name to the
 * model class. getAllColumnProperties lists all six, and getProperty maps a column name back to
 * its property. PROPERTY_CONVERTER exposes that same lookup to BaseContentProvider, so
 * content-provider queries and direct callers resolve names through one switch.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class MultiThreadDownloadModel_Table {

    /**
     * Delegates straight to getProperty, so an unknown column name passed through a content
     * provider throws the same IllegalArgumentException as a direct call.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return MultiThreadDownloadModel_Table.getProperty(columnName);
        }
    };
    public static final Property<String> saveFilePath = new Property<String>(MultiThreadDownloadModel.class, "saveFilePath");
    public static final Property<String> downloadKey = new Property<String>(MultiThreadDownloadModel.class, "downloadKey");
    public static final IntProperty threadId = new IntProperty(MultiThreadDownloadModel.class, "threadId");
    public static final LongProperty block = new LongProperty(MultiThreadDownloadModel.class, "block");
    public static final Property<Boolean> isLastBlock = new Property<Boolean>(MultiThreadDownloadModel.class, "isLastBlock");
    public static final LongProperty downloadedSize = new LongProperty(MultiThreadDownloadModel.class, "downloadedSize");

    public static final IProperty[] getAllColumnProperties() {
        // A fresh array is built on every call, in declaration order, so a caller can reorder or
        // overwrite it without touching the static properties.
        return new IProperty[]{saveFilePath, downloadKey, threadId, block, isLastBlock, downloadedSize};
    }

    public static BaseProperty getProperty(String columnName) {
        // The name is normalised to its backtick-quoted form first, so both block and `block`
        // reach the same case. Matching is still case-sensitive, so Block falls through to the
        // exception.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`saveFilePath`":
                return saveFilePath;
            case "`downloadKey`":
                return downloadKey;
            case "`threadId`":
                return threadId;
            case "`block`":
                return block;
            case "`isLastBlock`":
                return isLastBlock;
            case "`downloadedSize`":
                return downloadedSize;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

}
