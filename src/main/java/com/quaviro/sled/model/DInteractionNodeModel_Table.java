/*
 * Holds the typed column properties of the `InteractionNode` table and resolves a column name to
 * its property. DInteractionNodeModel_Adapter uses these properties, and content-provider lookups
 * reach them through PROPERTY_CONVERTER.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DInteractionNodeModel_Table {
  /**
   * Content-provider lookup that passes names straight to getProperty, so it accepts the same
   * quoted or unquoted forms and throws on the same unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String quotedString) {
      return getProperty(quotedString);
    }
  };

  public static final Property<String> nodeId = new Property<>(DInteractionNodeModel.class, "nodeId");

  public static final Property<String> nodeName = new Property<>(DInteractionNodeModel.class, "nodeName");

  public static final IntProperty orderNo = new IntProperty(DInteractionNodeModel.class, "orderNo");

  public static final IntProperty type = new IntProperty(DInteractionNodeModel.class, "type");

  public static final Property<String> shortName = new Property<>(DInteractionNodeModel.class, "shortName");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call, in table column order, so one caller changing it does not
    // affect another.
    return new IProperty[]{nodeId,nodeName,orderNo,type,shortName};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both nodeId and `nodeId` match the backticked case labels; any other name
    // falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`nodeId`": {
        return nodeId;
      }
      case "`nodeName`": {
        return nodeName;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`type`": {
        return type;
      }
      case "`shortName`": {
        return shortName;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
