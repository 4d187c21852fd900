/*
 * Holds one typed Property per column of the DUsersBlackList table and resolves column names back
 * to those properties. These are used for building queries and for the adapters' getProperty
 * lookups.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DUsersBlackListModel_Table {
  public static final Property<String> userId = new Property<String>(DUsersBlackListModel.class, "userId");

  public static final Property<String> picture = new Property<String>(DUsersBlackListModel.class, "picture");

  public static final Property<String> orgId = new Property<String>(DUsersBlackListModel.class, "orgId");

  public static final Property<String> orgName = new Property<String>(DUsersBlackListModel.class, "orgName");

  public static final Property<String> name = new Property<String>(DUsersBlackListModel.class, "name");

  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{userId,picture,orgId,orgName,name};
  }

  /**
   * Wraps the name in backticks when needed before matching, so both "orgId" and "`orgId`" return
   * orgId. Any name outside the five columns throws IllegalArgumentException.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`userId`":{
        return userId;
      }
      case "`picture`":{
        return picture;
      }
      case "`orgId`":{
        return orgId;
      }
      case "`orgName`":{
        return orgName;
      }
      case "`name`":{
        return name;
      }
      default:{
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets a content provider turn column names into properties through the same lookup, with the
   * same exception for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
      @Override
      public IProperty fromName(String name) {
        return getProperty(name);
      }
  };
}
