/*
 * Holds one typed column descriptor per UploadFileBlockModel field, and maps column names back to
 * those descriptors. Query code such as getDefaultForm uses these descriptors to build conditions
 * and orderings. The name passed to each property matches the column name in the adapter's SQL.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class UploadFileBlockModel_Table {
  /**
   * Converts a name through getProperty, so it accepts the same names and throws on the same
   * unknown ones.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
            @Override
            public IProperty fromName(String nameAlias) {
            return UploadFileBlockModel_Table.getProperty(nameAlias);
}
};

/**
 * String fields use Property<String>, int fields use IntProperty and long fields use LongProperty,
 * mirroring the Java types in UploadFileBlockModel.
 */
public static final Property<String> blockId = new Property<String>(UploadFileBlockModel.class, "blockId");

  public static final Property<String> dataId = new Property<String>(UploadFileBlockModel.class, "dataId");

  public static final IntProperty version = new IntProperty(UploadFileBlockModel.class, "version");

  public static final Property<String> strongHash = new Property<String>(UploadFileBlockModel.class, "strongHash");

  public static final LongProperty weakHash = new LongProperty(UploadFileBlockModel.class, "weakHash");

  public static final Property<String> tempFilePath = new Property<String>(UploadFileBlockModel.class, "tempFilePath");

  public static final IntProperty localOrder = new IntProperty(UploadFileBlockModel.class, "localOrder");

  public static final LongProperty size = new LongProperty(UploadFileBlockModel.class, "size");

  public static final Property<String> sourceFilePath = new Property<String>(UploadFileBlockModel.class, "sourceFilePath");

  public static final IntProperty state = new IntProperty(UploadFileBlockModel.class, "state");

  public static final Property<String> uploadBlockId = new Property<String>(UploadFileBlockModel.class, "uploadBlockId");

  /**
   * Builds a new array on each call, in the same order as the adapter's insert columns.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{blockId,dataId,version,strongHash,weakHash,tempFilePath,localOrder,size,sourceFilePath,state,uploadBlockId};
  }

  /**
   * Every case is a backtick-quoted name, so the input goes through quoteIfNeeded first. A plain
   * name such as size then matches the `size` case.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`blockId`": {
        return blockId;
      }
      case "`dataId`": {
        return dataId;
      }
      case "`version`": {
        return version;
      }
      case "`strongHash`": {
        return strongHash;
      }
      case "`weakHash`": {
        return weakHash;
      }
      case "`tempFilePath`": {
        return tempFilePath;
      }
      case "`localOrder`": {
        return localOrder;
      }
      case "`size`": {
        return size;
      }
      case "`sourceFilePath`": {
        return sourceFilePath;
      }
      case "`state`": {
        return state;
      }
      case "`uploadBlockId`": {
        return uploadBlockId;
      }
      // Any name outside the eleven columns ends here with an IllegalArgumentException instead of
      // a null return.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
