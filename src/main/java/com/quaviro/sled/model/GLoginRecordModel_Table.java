/*
 * Declares the DBFlow column properties of the LoginRecord table for GLoginRecordModel and
 * resolves them by column name. The adapter and container classes use these properties for keys,
 * conditions and column order. getProperty quotes a name first, so quoted and unquoted names both
 * resolve.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class GLoginRecordModel_Table {

  /**
   * Lets a content provider turn a column name into its property through getProperty, with the
   * same quoting and the same exception for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return com.quaviro.sled.model.GLoginRecordModel_Table.getProperty(name);
    }
  };

  public static final Property<String> userId = new Property<String>(GLoginRecordModel.class, "userId");

  public static final Property<String> loginId = new Property<String>(GLoginRecordModel.class, "loginId");

  public static final Property<String> userName = new Property<String>(GLoginRecordModel.class, "userName");

  /**
   * Typed as Date at the model level; the stored value is the long produced by the DateConverter.
   */
  public static final Property<Date> loginTime = new Property<Date>(GLoginRecordModel.class, "loginTime");

  public static final Property<String> postDescription = new Property<String>(GLoginRecordModel.class, "postDescription");

  public static final IProperty[] getAllColumnProperties() {
    // A new array on each call, in the column order the insert queries use.
    return new IProperty[]{userId,loginId,userName,loginTime,postDescription};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets "loginTime" and "`loginTime`" both match the backtick-quoted cases below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`userId`": {
        return userId;
      }
      case "`userName`": {
        return userName;
      }
      case "`loginTime`": {
        return loginTime;
      }
      case "`postDescription`": {
        return postDescription;
      }
      case "`loginId`": {
        return loginId;
      }
      default: {
        // Any name other than the five columns ends here, including a correct name with different
        // letter case.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
