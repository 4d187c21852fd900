/*
 * Declares typed properties for the three MsgStick columns and returns them as an array. It also
 * turns a column name back into its property, and PROPERTY_CONVERTER exposes that lookup to
 * DBFlow's content-provider layer. All members are static.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DMsgStickModel_Table {

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  public static final Property<String> stickId = new Property<>(DMsgStickModel.class, "stickId");

  public static final Property<Date> stickTime = new Property<>(DMsgStickModel.class, "stickTime");

  public static final IntProperty type = new IntProperty(DMsgStickModel.class, "type");

  public static final IProperty[] getAllColumnProperties() {
    // The order matches the column list of the adapter's INSERT queries. A new array is built on
    // each call.
    return new IProperty[]{stickId,stickTime,type};
  }

  public static BaseProperty getProperty(String columnName) {
    // Backtick quoting lets "type" and "`type`" both match their case. Any other name reaches
    // default and throws IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`stickId`": {
        return stickId;
      }
      case "`stickTime`": {
        return stickTime;
      }
      case "`type`": {
        return type;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
