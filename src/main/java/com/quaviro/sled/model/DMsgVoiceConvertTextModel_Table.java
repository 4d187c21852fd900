/*
 * Defines the DBFlow column properties for DMsgVoiceConvertTextModel's four columns and maps a
 * column name back to its property. getProperty quotes the name and then matches the quoted form.
 * PROPERTY_CONVERTER routes through getProperty. getAllColumnProperties returns the same four
 * properties in a fixed order.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DMsgVoiceConvertTextModel_Table {
  /**
   * Lets a content provider turn a column name into a property by delegating to getProperty, so it
   * gets the same quoting and throws the same exception on unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return DMsgVoiceConvertTextModel_Table.getProperty(name);
    }
  };

  public static final Property<String> msgId = new Property<String>(DMsgVoiceConvertTextModel.class, "msgId");

  public static final Property<Boolean> isCollapse = new Property<Boolean>(DMsgVoiceConvertTextModel.class, "isCollapse");

  public static final Property<String> convertedText = new Property<String>(DMsgVoiceConvertTextModel.class, "convertedText");

  public static final IntProperty state = new IntProperty(DMsgVoiceConvertTextModel.class, "state");

  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{msgId,isCollapse,convertedText,state};
  }

  public static BaseProperty getProperty(String columnName) {
    // Names can arrive bare or backtick-quoted; quoting first means both "msgId" and "`msgId`"
    // reach the first case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`msgId`": {
        return msgId;
      }
      case "`isCollapse`": {
        return isCollapse;
      }
      case "`convertedText`": {
        return convertedText;
      }
      case "`state`": {
        return state;
      }
      default: {
        // An unknown name fails here instead of returning null, so a caller never receives a null
        // property.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
