/*
 * Holds the typed column properties of the LoginCookie table and resolves a column name to its
 * property, for query building and, through PROPERTY_CONVERTER, for a content provider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DLoginCookieModel_Table {
  /**
   * Delegates to getProperty, so unknown names throw the same IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  public static final Property<String> name = new Property<String>(DLoginCookieModel.class, "name");

  public static final Property<String> domain = new Property<String>(DLoginCookieModel.class, "domain");

  public static final Property<String> value = new Property<String>(DLoginCookieModel.class, "value");

  public static final Property<String> path = new Property<String>(DLoginCookieModel.class, "path");

  public static final Property<Date> expires = new Property<Date>(DLoginCookieModel.class, "expires");

  public static final IProperty[] getAllColumnProperties() {
    // The order matches the adapter's insert columns: name, domain, value, path, expires. A new
    // array is returned on each call.
    return new IProperty[]{name,domain,value,path,expires};
  }

  public static BaseProperty getProperty(String propertyName) {
    // The name is brought to its backtick-quoted form before matching, since every case label is
    // quoted; for example, value resolves to the value property.
    String columnName = QueryBuilder.quoteIfNeeded(propertyName);
    switch (columnName) {
      case "`value`": {
        return value;
      }
      case "`path`": {
        return path;
      }
      case "`domain`": {
        return domain;
      }
      case "`name`": {
        return name;
      }
      case "`expires`": {
        return expires;
      }
      default:
    }
    // Reached only when no case matched, such as for a name from another table or a misspelt one.
    throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
  }
}
