/*
 * Defines one typed Property per column of the `SignIn` table, for building queries and for
 * resolving column names back to properties. getAllColumnProperties lists them in the same order
 * as the adapter's INSERT column list. getProperty maps a quoted or unquoted column name to its
 * property, and PROPERTY_CONVERTER exposes that same lookup to content-provider code.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DSignInModel_Table {
  /**
   * Wraps getProperty for content-provider queries, so an unknown column name throws the same
   * IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return DSignInModel_Table.getProperty(columnName);
    }
  };

  public static final Property<String> checkinInfoId = new Property<String>(DSignInModel.class, "checkinInfoId");

  public static final Property<String> checkinUserId = new Property<String>(DSignInModel.class, "checkinUserId");

  public static final Property<String> checkinUserName = new Property<String>(DSignInModel.class, "checkinUserName");

  /**
   * Typed as Date although the column is INTEGER; the adapter's DateConverter handles the
   * conversion both ways.
   */
  public static final Property<Date> checkinTime = new Property<Date>(DSignInModel.class, "checkinTime");

  public static final Property<String> longitude = new Property<String>(DSignInModel.class, "longitude");

  public static final Property<String> latitude = new Property<String>(DSignInModel.class, "latitude");

  public static final Property<String> address = new Property<String>(DSignInModel.class, "address");

  public static final Property<String> description = new Property<String>(DSignInModel.class, "description");

  public static final Property<String> images = new Property<String>(DSignInModel.class, "images");

  public static final Property<String> checkinReceivers = new Property<String>(DSignInModel.class, "checkinReceivers");

  public static final Property<String> messageReceivers = new Property<String>(DSignInModel.class, "messageReceivers");

  /**
   * The boolean properties map to INTEGER columns that hold 1 or 0.
   */
  public static final Property<Boolean> isPublic = new Property<Boolean>(DSignInModel.class, "isPublic");

  public static final Property<Boolean> publishToBlog = new Property<Boolean>(DSignInModel.class, "publishToBlog");

  public static final Property<String> checkinReceiversName = new Property<String>(DSignInModel.class, "checkinReceiversName");

  /**
   * Builds a new array on each call, so a caller can change the result without affecting later
   * calls; the order must stay in step with the adapter's slot numbering.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{checkinInfoId,checkinUserId,checkinUserName,checkinTime,longitude,latitude,address,description,images,checkinReceivers,messageReceivers,isPublic,publishToBlog,checkinReceiversName};
  }

  public static BaseProperty getProperty(String columnName) {
    // Normalises the name so that both address and `address` match the backtick-quoted case labels
    // below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`checkinInfoId`": { 
       return checkinInfoId;
      }
      case "`checkinUserId`": { 
       return checkinUserId;
      }
      case "`checkinUserName`": { 
       return checkinUserName;
      }
      case "`checkinTime`": { 
       return checkinTime;
      }
      case "`longitude`": { 
       return longitude;
      }
      case "`latitude`": { 
       return latitude;
      }
      case "`address`": { 
       return address;
      }
      case "`description`": { 
       return description;
      }
      case "`images`": { 
       return images;
      }
      case "`checkinReceivers`": { 
       return checkinReceivers;
      }
      case "`messageReceivers`": { 
       return messageReceivers;
      }
      case "`isPublic`": { 
       return isPublic;
      }
      case "`publishToBlog`": { 
       return publishToBlog;
      }
      case "`checkinReceiversName`": { 
       return checkinReceiversName;
      }
      default: {
        // Any name outside the 14 columns ends here, including one that differs only in letter
        // case, because a switch on strings compares exactly.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
