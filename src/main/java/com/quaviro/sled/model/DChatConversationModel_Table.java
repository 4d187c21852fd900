/*
 * Declares one typed DBFlow property per `ChatConversation` column, used to build query conditions
 * and to resolve columns by name. getAllColumnProperties returns them in the same order as the
 * adapter's insert statements. getProperty maps a column name, quoted or bare, to its property,
 * and PROPERTY_CONVERTER exposes that same lookup to a content provider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DChatConversationModel_Table {
  /**
   * Delegates to getProperty, so an unknown name raises IllegalArgumentException here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter(){
    @Override
    public IProperty fromName(String name) {
      return DChatConversationModel_Table.getProperty(name);
    }
  };

  public static final Property<String> talkWithId = new Property<>(DChatConversationModel.class, "talkWithId");

  public static final Property<Date> topTime = new Property<>(DChatConversationModel.class, "topTime");

  public static final Property<Boolean> isNoNotify = new Property<>(DChatConversationModel.class, "isNoNotify");

  public static final Property<String> draft = new Property<>(DChatConversationModel.class, "draft");

  public static final Property<Date> draftTime = new Property<>(DChatConversationModel.class, "draftTime");

  /**
   * unreadCount is the only IntProperty. The other columns use the generic Property with their
   * Java type.
   */
  public static final IntProperty unreadCount = new IntProperty(DChatConversationModel.class, "unreadCount");

  public static final Property<String> msgId = new Property<>(DChatConversationModel.class, "msgId");

  public static final Property<String> tag = new Property<>(DChatConversationModel.class, "tag");

  public static final Property<Date> lastReadTime = new Property<>(DChatConversationModel.class, "lastReadTime");

  public static final Property<String> categoryId = new Property<>(DChatConversationModel.class, "categoryId");

  public static final Property<Boolean> isForcedTop = new Property<>(DChatConversationModel.class, "isForcedTop");

  public static final Property<Boolean> isDelete = new Property<>(DChatConversationModel.class, "isDelete");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call. Its order matches the column order in the insert and
    // creation queries.
    return new IProperty[]{talkWithId,topTime,isNoNotify,draft,draftTime,unreadCount,msgId,tag,lastReadTime,categoryId,isForcedTop,isDelete};
  }

  public static BaseProperty getProperty(String columnName) {
    // Wrapping the name in backticks when it has none lets both draft and `draft` reach the case
    // for `draft`.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`talkWithId`": {
        return talkWithId;
      }
      case "`topTime`": {
        return topTime;
      }
      case "`isNoNotify`": {
        return isNoNotify;
      }
      case "`draft`": {
        return draft;
      }
      case "`draftTime`": {
        return draftTime;
      }
      case "`unreadCount`": {
        return unreadCount;
      }
      case "`msgId`": {
        return msgId;
      }
      case "`tag`": {
        return tag;
      }
      case "`lastReadTime`": {
        return lastReadTime;
      }
      case "`categoryId`": {
        return categoryId;
      }
      case "`isForcedTop`": {
        return isForcedTop;
      }
      case "`isDelete`": {
        return isDelete;
      }
      default: {
        // Any name not listed above ends up here, including one that differs only in letter case.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
