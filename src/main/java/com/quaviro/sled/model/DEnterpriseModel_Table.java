/*
 * Declares one typed Property per enterprise column, each tied to DEnterpriseModel, for building
 * queries and for the cursor keys the container adapter writes under. getAllColumnProperties lists
 * them in the order the adapter binds statement positions. getProperty maps a column name back to
 * its Property, and PROPERTY_CONVERTER exposes that lookup to a content provider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public  class DEnterpriseModel_Table {
  /**
   * Delegates straight to getProperty, so an unknown name throws IllegalArgumentException here as
   * well.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  /**
   * eCode is the column the container adapter uses as a row's identity in its primary clause, its
   * exists check and its foreign-key container.
   */
  public static final Property<String> eCode = new Property<String>(DEnterpriseModel.class, "eCode");

  public static final Property<String> shortName = new Property<String>(DEnterpriseModel.class, "shortName");

  public static final Property<String> introduction = new Property<String>(DEnterpriseModel.class, "introduction");

  public static final Property<String> name = new Property<String>(DEnterpriseModel.class, "name");

  public static final Property<String> contactName = new Property<String>(DEnterpriseModel.class, "contactName");

  public static final Property<String> ownerId = new Property<String>(DEnterpriseModel.class, "ownerId");

  public static final Property<String> ownerName = new Property<String>(DEnterpriseModel.class, "ownerName");

  public static final Property<String> managersName = new Property<String>(DEnterpriseModel.class, "managersName");

  public static final Property<String> managersId = new Property<String>(DEnterpriseModel.class, "managersId");

  public static final Property<String> industry = new Property<String>(DEnterpriseModel.class, "industry");

  public static final Property<String> scale = new Property<String>(DEnterpriseModel.class, "scale");

  public static final Property<String> address = new Property<String>(DEnterpriseModel.class, "address");

  public static final Property<String> phone = new Property<String>(DEnterpriseModel.class, "phone");

  public static final Property<String> mail = new Property<String>(DEnterpriseModel.class, "mail");

  public static final Property<String> logo = new Property<String>(DEnterpriseModel.class, "logo");

  public static final Property<String> diskServiceUrl = new Property<String>(DEnterpriseModel.class, "diskServiceUrl");

  public static final Property<String> indiviConfig = new Property<String>(DEnterpriseModel.class, "indiviConfig");

  /**
   * Returns a new array on every call, so a caller can reorder or overwrite it without affecting
   * other callers. Its order, eCode first and indiviConfig seventeenth, matches the positions
   * bindToInsertStatement binds.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{eCode,shortName,introduction,name,contactName,ownerId,ownerName,managersName,managersId,industry,scale,address,phone,mail,logo,diskServiceUrl,indiviConfig};
  }

  /**
   * Quotes the name first, so a bare eCode and a backticked eCode both reach the same case.
   * Matching is exact and case-sensitive, so a spelling such as ECODE falls to the default and
   * throws.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`eCode`":
        return eCode;
      case "`shortName`":
        return shortName;
      case "`introduction`":
        return introduction;
      case "`name`":
        return name;
      case "`contactName`":
        return contactName;
      case "`ownerId`":
        return ownerId;
      case "`ownerName`":
        return ownerName;
      case "`managersName`":
        return managersName;
      case "`managersId`":
        return managersId;
      case "`industry`":
        return industry;
      case "`scale`":
        return scale;
      case "`address`":
        return address;
      case "`phone`":
        return phone;
      case "`mail`":
        return mail;
      case "`logo`":
        return logo;
      case "`diskServiceUrl`":
        return diskServiceUrl;
      case "`indiviConfig`":
        return indiviConfig;
      // Any name outside the seventeen columns throws instead of returning null, so a successful
      // call always yields a usable property.
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
