/*
 * Holds one typed Property per column of the read-receipt table, and resolves a column name back
 * to its Property. The model's queries and the two adapters use these properties to name columns.
 * PROPERTY_CONVERTER exposes the name lookup to DBFlow's content-provider code.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DReadReceiptMessage_Table {
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
  
    @Override
    public IProperty fromName(String name) {
      return DReadReceiptMessage_Table.getProperty(name);
    }
  
  };

  public static final Property<String> msgId = new Property<String>(DReadReceiptMessage.class, "msgId");

  public static final Property<String> userId = new Property<String>(DReadReceiptMessage.class, "userId");

  public static final Property<String> userName = new Property<String>(DReadReceiptMessage.class, "userName");

  public static final Property<Boolean> isReaded = new Property<Boolean>(DReadReceiptMessage.class, "isReaded");

  public static final Property<Date> readTime = new Property<Date>(DReadReceiptMessage.class, "readTime");

  public static final Property<Date> createTime = new Property<Date>(DReadReceiptMessage.class, "createTime");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call, in the same column order as the insert SQL.
    return new IProperty[]{msgId,userId,userName,isReaded,readTime,createTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both msgId and `msgId` reach the same case, since every case label is
    // backtick-quoted.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`msgId`": {
        return msgId;
      }
      case "`userId`": {
        return userId;
      }
      case "`userName`": {
        return userName;
      }
      case "`isReaded`": {
        return isReaded;
      }
      case "`readTime`": {
        return readTime;
      }
      case "`createTime`": {
        return createTime;
      }
      // Any other name, including a column of another table, is rejected with an
      // IllegalArgumentException.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
