/*
 * Holds one typed property per Plugin column and resolves column-name strings back to them. The
 * adapter uses these properties for key conditions and cursor keys. getAllColumnProperties lists
 * them in the same order as the INSERT column list. getProperty, and PROPERTY_CONVERTER through
 * it, map a name string to its property.
 */
package com.quaviro.db;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class PluginModel_Table   {


  /**
   * The converter delegates to getProperty, so an unknown name throws the same
   * IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter(){
    @Override
    public IProperty fromName(String name) {
      return PluginModel_Table.getProperty(name);
    }
  };

  public static final Property<String> code = new Property<String>(PluginModel.class, "code");

  public static final Property<String> versionCode = new Property<String>(PluginModel.class, "versionCode");

  public static final Property<String> name = new Property<String>(PluginModel.class, "name");

  public static final Property<String> nativeCode = new Property<String>(PluginModel.class, "nativeCode");

  /**
   * The two integer columns use IntProperty and every text column uses Property<String>.
   */
  public static final IntProperty nativeVersionNum = new IntProperty(PluginModel.class, "nativeVersionNum");

  public static final IntProperty type = new IntProperty(PluginModel.class, "type");

  public static final Property<String> entryPoint = new Property<String>(PluginModel.class, "entryPoint");

  public static final Property<String> downloadUrl = new Property<String>(PluginModel.class, "downloadUrl");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so callers can change it without touching the shared
    // properties.
    return new IProperty[]{code,versionCode,name,nativeCode,nativeVersionNum,type,entryPoint,downloadUrl};
  }

  public static BaseProperty getProperty(String columnName) {
    // quoteIfNeeded wraps a bare name in backticks, so "code" and "`code`" both reach the quoted
    // case labels. Matching stays case-sensitive, so "Code" falls through to the exception.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`code`": {
        return code;
      }
      case "`versionCode`": {
        return versionCode;
      }
      case "`name`": {
        return name;
      }
      case "`nativeCode`": {
        return nativeCode;
      }
      case "`nativeVersionNum`": {
        return nativeVersionNum;
      }
      case "`type`": {
        return type;
      }
      case "`entryPoint`": {
        return entryPoint;
      }
      case "`downloadUrl`": {
        return downloadUrl;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
