/*
 * Declares the typed column properties of the `EmptyAvatar` table and resolves a column name to
 * one of them. The adapter and content-provider lookups through PROPERTY_CONVERTER share this
 * single lookup.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DEmptyAvatarModel_Table {
  /**
   * Lets a content provider turn a raw column name into a property by routing it to getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return DEmptyAvatarModel_Table.getProperty(columnName);
    }
  };

  public static final IntProperty targetType = new IntProperty(DEmptyAvatarModel.class, "targetType");

  public static final Property<String> targetId = new Property<String>(DEmptyAvatarModel.class, "targetId");

  public static final IProperty[] getAllColumnProperties() {
    // The order targetType, then targetId, matches the column order in the adapter's INSERT and
    // CREATE statements.
    return new IProperty[]{targetType,targetId};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both "targetType" and "`targetType`" hit the backtick-quoted cases below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`targetType`": {
        return targetType;
      }
      case "`targetId`": {
        return targetId;
      }
      default: {
        // Any name that isn't one of the two columns fails here instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
