/*
 * Lists the `ApplyFriendUser` columns as DBFlow properties and resolves a column name back to its
 * property, for queries and for the content provider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class ApplyFriendUserModel_Table {
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, in the same column order the container binds.
    return new IProperty[]{targetUserId,isReceiver,targetUserName,content,createdDate};
  }

  /**
   * The property converter that is internally used for the content provider.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {

    @Override
    public IProperty fromName(String columnName) {
      // Delegates to getProperty, so an unknown name from the provider raises the same
      // IllegalArgumentException.
      return ApplyFriendUserModel_Table.getProperty(columnName);
    }
  };

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both content and `content` match the backticked cases below; the switch
    // compares case-sensitively, so Content falls to the default and throws.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`targetUserId`" : {
        return targetUserId;
      }
      case "`isReceiver`" : {
        return isReceiver;
      }
      case "`targetUserName`" : {
        return targetUserName;
      }
      case "`content`" : {
        return content;
      }
      case "`createdDate`" : {
        return createdDate;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Each property names its column without backticks; getProperty matches the quoted form.
   */
  public static final Property<String> targetUserId = new Property<String>(ApplyFriendUserModel.class, "targetUserId");

  public static final Property<Boolean> isReceiver = new Property<Boolean>(ApplyFriendUserModel.class, "isReceiver");

  public static final Property<String> targetUserName = new Property<String>(ApplyFriendUserModel.class, "targetUserName");

  public static final Property<String> content = new Property<String>(ApplyFriendUserModel.class, "content");

  public static final Property<Date> createdDate = new Property<Date>(ApplyFriendUserModel.class, "createdDate");
}
