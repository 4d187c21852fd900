/*
 * Declares the typed column properties of the FileInfo table and resolves a column name to one of
 * them. The adapter and container classes call getAllColumnProperties and getProperty, and
 * PROPERTY_CONVERTER offers the same name lookup to a BaseContentProvider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class GSaveFileInfoModel_Table {
  /**
   * Delegates to getProperty, so an unknown name throws rather than returning null.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return GSaveFileInfoModel_Table.getProperty(columnName);
    }
  };

  public static final Property<String> localPath = new Property<String>(GSaveFileInfoModel.class, "localPath");

  public static final Property<String> fileName = new Property<String>(GSaveFileInfoModel.class, "fileName");

  public static final LongProperty size = new LongProperty(GSaveFileInfoModel.class, "size");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call, so a caller may change it without affecting other callers.
    return new IProperty[]{localPath,fileName,size};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted before matching, so localPath and `localPath` both resolve. Any other
    // name, such as "path", ends in IllegalArgumentException.
    switch (QueryBuilder.quoteIfNeeded(columnName)) {
      case "`localPath`": {
        return localPath;
      }
      case "`fileName`": {
        return fileName;
      }
      case "`size`": {
        return size;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
