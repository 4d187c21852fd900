/*
 * Holds one static DBFlow property per column of the LocationShareSession table, which the
 * adapters use as column keys and to build conditions. getAllColumnProperties lists them in
 * insert-column order, getProperty resolves a column name to its property, and PROPERTY_CONVERTER
 * exposes that lookup to a content provider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DLocationShareSessionModel_Table {
  /**
   * String columns use the generic Property, while int and long columns use their typed
   * subclasses. The name given here is the column name used in SQL and as the cursor key.
   */
  public static final Property<String> sessionId = new Property<String>(DLocationShareSessionModel.class, "sessionId");

  public static final IntProperty talkWithType = new IntProperty(DLocationShareSessionModel.class, "talkWithType");

  public static final Property<String> startId = new Property<String>(DLocationShareSessionModel.class, "startId");

  public static final Property<String> startName = new Property<String>(DLocationShareSessionModel.class, "startName");

  public static final IntProperty memberCount = new IntProperty(DLocationShareSessionModel.class, "memberCount");

  public static final Property<String> localSessionId = new Property<String>(DLocationShareSessionModel.class, "localSessionId");

  /**
   * The boolean columns use Property<Boolean>, even though the table declares them INTEGER and the
   * adapters write 1 or 0.
   */
  public static final Property<Boolean> isRunning = new Property<Boolean>(DLocationShareSessionModel.class, "isRunning");

  public static final Property<Boolean> isJoin = new Property<Boolean>(DLocationShareSessionModel.class, "isJoin");

  public static final LongProperty startTime = new LongProperty(DLocationShareSessionModel.class, "startTime");

  public static final LongProperty endTime = new LongProperty(DLocationShareSessionModel.class, "endTime");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, in the same order as the insert column list.
    return new IProperty[]{sessionId,talkWithType,startId,startName,memberCount,localSessionId,isRunning,isJoin,startTime,endTime};
  }

  public final static BaseProperty getProperty(String columnName) {
    // The case labels include backticks, so the name is quoted first; for example, a plain
    // sessionId becomes `sessionId` and matches the first case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`sessionId`": {
        return sessionId;
      }
      case "`talkWithType`": {
        return talkWithType;
      }
      case "`startId`": {
        return startId;
      }
      case "`startName`": {
        return startName;
      }
      case "`memberCount`": {
        return memberCount;
      }
      case "`localSessionId`": {
        return localSessionId;
      }
      case "`isRunning`": {
        return isRunning;
      }
      case "`isJoin`": {
        return isJoin;
      }
      case "`startTime`": {
        return startTime;
      }
      case "`endTime`": {
        return endTime;
      }
      default: {
        // Any name not listed, including a column from another table, throws instead of returning
        // null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets a content provider turn a column name into this table's property through getProperty,
   * with the same exception for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
        return getProperty(name);
    }
  };
}
