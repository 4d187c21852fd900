/*
 * Declares one typed property for each GroupService column, used to build queries and conditions
 * and to look a property up again from a column name. The adapter takes its cursor keys and key
 * conditions from these constants. getAllColumnProperties lists them in the same order as the
 * adapter's insert columns. The Boolean and Date properties map to INTEGER columns in the
 * adapter's creation query.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DGroupServiceModel_Table {
  /**
   * Lets content-provider code turn column names into properties; it goes through getProperty, so
   * it gets the same quoting and the same exception for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter()  {
    @Override
    public IProperty fromName(String columnName) {
      return DGroupServiceModel_Table.getProperty(columnName);
    }
  };

  /**
   * Together with id, this column forms the table's composite primary key.
   */
  public static final Property<String> groupId = new Property<String>(DGroupServiceModel.class, "groupId");

  public static final Property<String> id = new Property<String>(DGroupServiceModel.class, "id");

  public static final Property<String> category = new Property<String>(DGroupServiceModel.class, "category");

  public static final Property<String> categoryName = new Property<String>(DGroupServiceModel.class, "categoryName");

  public static final Property<String> name = new Property<String>(DGroupServiceModel.class, "name");

  /**
   * IntProperty holds the plain int columns; the other non-String columns use generic Property
   * types.
   */
  public static final IntProperty orderNo = new IntProperty(DGroupServiceModel.class, "orderNo");

  public static final IntProperty type = new IntProperty(DGroupServiceModel.class, "type");

  public static final IntProperty recommend = new IntProperty(DGroupServiceModel.class, "recommend");

  public static final IntProperty status = new IntProperty(DGroupServiceModel.class, "status");

  public static final Property<String> icon = new Property<String>(DGroupServiceModel.class, "icon");

  public static final Property<String> actionParams = new Property<String>(DGroupServiceModel.class, "actionParams");

  public static final Property<String> createdBy = new Property<String>(DGroupServiceModel.class, "createdBy");

  /**
   * Typed as Date, though the column holds the Long produced by the adapter's DateConverter.
   */
  public static final Property<Date> createdTime = new Property<Date>(DGroupServiceModel.class, "createdTime");

  public static final Property<String> modifiedBy = new Property<String>(DGroupServiceModel.class, "modifiedBy");

  public static final Property<Date> modifiedTime = new Property<Date>(DGroupServiceModel.class, "modifiedTime");

  /**
   * Typed Boolean, but the adapter writes it as INTEGER 1 or 0 and reads back only 1 as true.
   */
  public static final Property<Boolean> isFavorite = new Property<Boolean>(DGroupServiceModel.class, "isFavorite");

  public static final Property<Boolean> isAvailable = new Property<Boolean>(DGroupServiceModel.class, "isAvailable");

  public static final Property<String> description = new Property<String>(DGroupServiceModel.class, "description");

  public static final Property<Boolean> isTrial = new Property<Boolean>(DGroupServiceModel.class, "isTrial");

  public static final IntProperty securityType = new IntProperty(DGroupServiceModel.class, "securityType");

  public static final Property<Boolean> isSupportParams = new Property<Boolean>(DGroupServiceModel.class, "isSupportParams");

  public static final IntProperty transferLevel = new IntProperty(DGroupServiceModel.class, "transferLevel");

  public static final Property<String> code = new Property<String>(DGroupServiceModel.class, "code");

  public static final Property<Boolean> isHidden = new Property<Boolean>(DGroupServiceModel.class, "isHidden");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call, so a caller changing it does not affect later calls; the
    // order matches the adapter's insert column list.
    return new IProperty[]{groupId,id,category,categoryName,name,orderNo,type,recommend,status,icon,actionParams,createdBy,createdTime,modifiedBy,modifiedTime,isFavorite,isAvailable,description,isTrial,securityType,isSupportParams,transferLevel,code,isHidden};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first sends a bare name and a backtick-quoted name to the same case, so name and
    // `name` both return the name property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`id`": {
        return id;
      }
      case "`category`": {
        return category;
      }
      case "`categoryName`": {
        return categoryName;
      }
      case "`name`": {
        return name;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`type`": {
        return type;
      }
      case "`recommend`": {
        return recommend;
      }
      case "`status`": {
        return status;
      }
      case "`icon`": {
        return icon;
      }
      case "`actionParams`": {
        return actionParams;
      }
      case "`createdBy`": {
        return createdBy;
      }
      case "`createdTime`": {
        return createdTime;
      }
      case "`modifiedBy`": {
        return modifiedBy;
      }
      case "`modifiedTime`": {
        return modifiedTime;
      }
      case "`isFavorite`": {
        return isFavorite;
      }
      case "`isAvailable`": {
        return isAvailable;
      }
      case "`description`": {
        return description;
      }
      case "`isTrial`": {
        return isTrial;
      }
      case "`securityType`": {
        return securityType;
      }
      case "`isSupportParams`": {
        return isSupportParams;
      }
      case "`transferLevel`": {
        return transferLevel;
      }
      case "`code`": {
        return code;
      }
      case "`isHidden`": {
        return isHidden;
      }
      default: {
        // The matching is case-sensitive and includes the backticks, so any column name not
        // declared above ends up here.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
