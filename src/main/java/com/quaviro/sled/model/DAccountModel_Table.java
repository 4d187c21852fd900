/*
 * Describes each persisted column of DAccountModel as a typed query property bound to that class,
 * so queries can name columns without raw strings. getProperty turns a column name back into one
 * of these constants, and PROPERTY_CONVERTER reuses it for content-provider lookups.
 * getAllColumnProperties lists all 28 columns in one fixed order. Integer columns use IntProperty,
 * and the rest use a generic Property typed by the Java value they carry.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

import org.json.JSONArray;

public class DAccountModel_Table {
  /**
   * Lets content-provider code resolve columns by name. It adds no logic of its own, so an unknown
   * name fails with the same IllegalArgumentException that getProperty throws.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  /**
   * Each constant pairs the model class with the raw column name. getProperty matches these same
   * names once they are wrapped in backticks, so renaming a column here means renaming its case
   * label too.
   */
  public static final Property<String> accountId = new Property(DAccountModel.class, "accountId");

  public static final Property<String> name = new Property(DAccountModel.class, "name");

  public static final Property<String> code = new Property(DAccountModel.class, "code");

  public static final Property<String> icon = new Property(DAccountModel.class, "icon");

  public static final Property<Boolean> isEnabled = new Property(DAccountModel.class, "isEnabled");

  public static final Property<String> description = new Property(DAccountModel.class, "description");

  public static final Property<String> createdBy = new Property(DAccountModel.class, "createdBy");

  public static final Property<Date> createdDate = new Property(DAccountModel.class, "createdDate");

  public static final Property<String> lastUpdatedBy = new Property(DAccountModel.class, "lastUpdatedBy");

  public static final Property<Date> lastUpdatedDate = new Property(DAccountModel.class, "lastUpdatedDate");

  public static final Property<Boolean> isNotifycation = new Property(DAccountModel.class, "isNotifycation");

  /**
   * invokeType, msgReceiveType, defaultReceiveScope and grade are the only columns declared with
   * IntProperty. Every other column uses the generic Property type.
   */
  public static final IntProperty invokeType = new IntProperty(DAccountModel.class, "invokeType");

  public static final Property<JSONArray> menu = new Property(DAccountModel.class, "menu");

  public static final Property<Boolean> isFollow = new Property(DAccountModel.class, "isFollow");

  public static final Property<String> namePinYin = new Property(DAccountModel.class, "namePinYin");

  public static final Property<String> namePY = new Property(DAccountModel.class, "namePY");

  public static final Property<Boolean> isSystem = new Property(DAccountModel.class, "isSystem");

  public static final Property<Boolean> isTerminalShow = new Property(DAccountModel.class, "isTerminalShow");

  public static final IntProperty msgReceiveType = new IntProperty(DAccountModel.class, "msgReceiveType");

  public static final IntProperty defaultReceiveScope = new IntProperty(DAccountModel.class, "defaultReceiveScope");

  public static final Property<Boolean> isForceReceive = new Property(DAccountModel.class, "isForceReceive");

  public static final IntProperty grade = new IntProperty(DAccountModel.class, "grade");

  public static final Property<String> actionParams = new Property(DAccountModel.class, "actionParams");

  public static final Property<Boolean> isDeleted = new Property(DAccountModel.class, "isDeleted");

  public static final Property<Boolean> isSticky = new Property(DAccountModel.class, "isSticky");

  public static final Property<Boolean> isConfineFans = new Property(DAccountModel.class, "isConfineFans");

  public static final Property<String> eCode = new Property(DAccountModel.class, "eCode");

  public static final Property<Boolean> isAllowReply = new Property(DAccountModel.class, "isAllowReply");

  /**
   * Builds a fresh array on every call, holding all 28 columns in declaration order. Callers that
   * rely on positions depend on this order staying in step with the field list.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{accountId,name,code,icon,isEnabled,description,createdBy,createdDate,lastUpdatedBy,lastUpdatedDate,isNotifycation,invokeType,menu,isFollow,namePinYin,namePY,isSystem,isTerminalShow,msgReceiveType,defaultReceiveScope,isForceReceive,grade,actionParams,isDeleted,isSticky,isConfineFans,eCode,isAllowReply};
  }

  /**
   * Resolves a column name to its constant. The name first goes through
   * QueryBuilder.quoteIfNeeded, which adds backticks when they are missing, so both name and
   * `name` reach the same case. Matching is exact and case-sensitive, so Name or a column of
   * another table falls through to the default and throws.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`accountId`": {
        return accountId;
      }
      case "`name`": {
        return name;
      }
      case "`code`": {
        return code;
      }
      case "`icon`": {
        return icon;
      }
      case "`isEnabled`": {
        return isEnabled;
      }
      case "`description`": {
        return description;
      }
      case "`createdBy`": {
        return createdBy;
      }
      case "`createdDate`": {
        return createdDate;
      }
      case "`lastUpdatedBy`": {
        return lastUpdatedBy;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      case "`isNotifycation`": {
        return isNotifycation;
      }
      case "`invokeType`": {
        return invokeType;
      }
      case "`menu`": {
        return menu;
      }
      case "`isFollow`": {
        return isFollow;
      }
      case "`namePinYin`": {
        return namePinYin;
      }
      case "`namePY`": {
        return namePY;
      }
      case "`isSystem`": {
        return isSystem;
      }
      case "`isTerminalShow`": {
        return isTerminalShow;
      }
      case "`msgReceiveType`": {
        return msgReceiveType;
      }
      case "`defaultReceiveScope`": {
        return defaultReceiveScope;
      }
      case "`isForceReceive`": {
        return isForceReceive;
      }
      case "`grade`": {
        return grade;
      }
      case "`actionParams`": {
        return actionParams;
      }
      case "`isDeleted`": {
        return isDeleted;
      }
      case "`isSticky`": {
        return isSticky;
      }
      case "`isConfineFans`": {
        return isConfineFans;
      }
      case "`eCode`": {
        return eCode;
      }
      case "`isAllowReply`": {
        return isAllowReply;
      }
      // Any name without a case here, including one from a different table, ends in this exception
      // rather than a null result.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
