/*
 * Declares one typed query property for each column of the relation table and resolves a column
 * name back to its property. The adapter, query building and content-provider conversion all use
 * these properties. Property types follow column storage: strings, ints, a long, a Date and a
 * Boolean.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DGroupUserRelationModel_Table {
  /**
   * Lets a content provider turn field names into properties through the same lookup as
   * getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @SuppressWarnings("unchecked")
    public IProperty fromName(String fieldName) {
      return DGroupUserRelationModel_Table.getProperty(fieldName);
    }
  };

  public static final Property<String> groupId = new Property<>(DGroupUserRelationModel.class, "groupId");

  public static final Property<String> userId = new Property<>(DGroupUserRelationModel.class, "userId");

  public static final Property<String> name = new Property<>(DGroupUserRelationModel.class, "name");

  public static final IntProperty memberRole = new IntProperty(DGroupUserRelationModel.class, "memberRole");

  public static final Property<Date> lastUpdatedDate = new Property<>(DGroupUserRelationModel.class, "lastUpdatedDate");

  public static final IntProperty status = new IntProperty(DGroupUserRelationModel.class, "status");

  /**
   * Typed as Boolean so queries can compare it with true, as the member-list filter does. The
   * stored value is 1 or 0.
   */
  public static final Property<Boolean> isUserEnable = new Property<>(DGroupUserRelationModel.class, "isUserEnable");

  public static final IntProperty silentStatus = new IntProperty(DGroupUserRelationModel.class, "silentStatus");

  public static final LongProperty silentExpireTime = new LongProperty(DGroupUserRelationModel.class, "silentExpireTime");

  public static final Property<String> nickName = new Property<>(DGroupUserRelationModel.class, "nickName");

  public static final IProperty[] getAllColumnProperties() {
    // Returns a new array on each call, in the same column order the adapter binds and inserts.
    return new IProperty[]{groupId,userId,name,memberRole,lastUpdatedDate,status,isUserEnable,silentStatus,silentExpireTime,nickName};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first means both groupId and `groupId` match the backtick-quoted case labels.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`userId`": {
        return userId;
      }
      case "`name`": {
        return name;
      }
      case "`memberRole`": {
        return memberRole;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      case "`status`": {
        return status;
      }
      case "`isUserEnable`": {
        return isUserEnable;
      }
      case "`silentStatus`": {
        return silentStatus;
      }
      case "`silentExpireTime`": {
        return silentExpireTime;
      }
      case "`nickName`": {
        return nickName;
      }
      default: {
        // Any name that is not one of the ten columns ends here, including a column from another
        // table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
