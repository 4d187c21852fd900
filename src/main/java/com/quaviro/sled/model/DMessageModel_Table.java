/*
 * Holds one static column property for each column of the DMessageModel table, so query code can
 * build typed conditions against those columns and can turn a column name back into its property.
 * getAllColumnProperties lists all 38 properties in their declaration order. getProperty quotes
 * the name with backticks and then finds it through a string switch. PROPERTY_CONVERTER offers
 * that same lookup through DBFlow's content-provider converter interface. Every member is static
 * and final, so there is no per-instance state and no call order to follow.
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

import org.json.JSONObject;

public class DMessageModel_Table {

  /**
   * Lets DBFlow's content-provider layer turn a column name into its property by delegating to
   * getProperty. An unknown name therefore throws IllegalArgumentException here as well.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  /**
   * Each property binds a column name to DMessageModel. The same name must appear in the
   * getAllColumnProperties array and as a quoted case in getProperty, so renaming or adding a
   * column means editing all three places in step.
   */
  public static final Property<String> msg_id = new Property<>(DMessageModel.class, "msg_id");

  public static final Property<String> from_id = new Property<>(DMessageModel.class, "from_id");

  public static final Property<String> from_name = new Property<>(DMessageModel.class, "from_name");

  /**
   * Integer columns use IntProperty and created_time uses LongProperty, which give primitive-typed
   * comparisons. The other columns use Property<T> with their Java type (String, Boolean, Date,
   * JSONObject) as the type parameter, and that parameter types the values their conditions
   * accept.
   */
  public static final IntProperty from_type = new IntProperty(DMessageModel.class, "from_type");

  public static final Property<String> to_id = new Property<>(DMessageModel.class, "to_id");

  public static final Property<String> to_name = new Property<>(DMessageModel.class, "to_name");

  public static final IntProperty to_type = new IntProperty(DMessageModel.class, "to_type");

  public static final IntProperty msg_type = new IntProperty(DMessageModel.class, "msg_type");

  public static final Property<Date> send_time = new Property<>(DMessageModel.class, "send_time");

  public static final Property<String> content = new Property<>(DMessageModel.class, "content");

  public static final LongProperty created_time = new LongProperty(DMessageModel.class, "created_time");

  public static final Property<String> talk_with_company = new Property<>(DMessageModel.class, "talk_with_company");

  public static final Property<String> talk_with_id = new Property<>(DMessageModel.class, "talk_with_id");

  public static final Property<String> talk_with_name = new Property<>(DMessageModel.class, "talk_with_name");

  public static final IntProperty talk_with_type = new IntProperty(DMessageModel.class, "talk_with_type");

  public static final Property<Boolean> is_read = new Property<>(DMessageModel.class, "is_read");

  public static final IntProperty send_status = new IntProperty(DMessageModel.class, "send_status");

  public static final Property<Boolean> is_received = new Property<>(DMessageModel.class, "is_received");

  public static final Property<String> keyword = new Property<>(DMessageModel.class, "keyword");

  public static final Property<String> file_path = new Property<>(DMessageModel.class, "file_path");

  public static final Property<String> thumbnail_path = new Property<>(DMessageModel.class, "thumbnail_path");

  public static final Property<Boolean> is_voice_played = new Property<>(DMessageModel.class, "is_voice_played");

  public static final IntProperty receipt_status = new IntProperty(DMessageModel.class, "receipt_status");

  public static final Property<String> from_company = new Property<>(DMessageModel.class, "from_company");

  public static final Property<String> to_company = new Property<>(DMessageModel.class, "to_company");

  public static final Property<Boolean> is_visible = new Property<>(DMessageModel.class, "is_visible");

  public static final Property<Boolean> is_count_unread = new Property<>(DMessageModel.class, "is_count_unread");

  public static final Property<Boolean> is_need_read_receipt = new Property<>(DMessageModel.class, "is_need_read_receipt");

  public static final Property<Boolean> is_delete_after_read = new Property<>(DMessageModel.class, "is_delete_after_read");

  public static final Property<String> at_user_ids = new Property<>(DMessageModel.class, "at_user_ids");

  public static final Property<String> to_device_types = new Property<>(DMessageModel.class, "to_device_types");

  public static final IntProperty is_readed_on_screen = new IntProperty(DMessageModel.class, "is_readed_on_screen");

  public static final Property<String> reply_msg_id = new Property<>(DMessageModel.class, "reply_msg_id");

  public static final Property<Boolean> is_hint_4_old_client = new Property<>(DMessageModel.class, "is_hint_4_old_client");

  public static final Property<JSONObject> local_extra_info = new Property<>(DMessageModel.class, "local_extra_info");

  public static final Property<String> encrypted_content = new Property<>(DMessageModel.class, "encrypted_content");

  public static final Property<Boolean> is_readonly = new Property<>(DMessageModel.class, "is_readonly");

  public static final Property<Boolean> is_need_retry = new Property<>(DMessageModel.class, "is_need_retry");

  /**
   * Builds a new array on every call, listing every property in declaration order from msg_id to
   * is_need_retry. Callers that index it by position depend on that order. A caller may change the
   * returned array without affecting later calls.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{msg_id,from_id,from_name,from_type,to_id,to_name,to_type,msg_type,send_time,content,created_time,talk_with_company,talk_with_id,talk_with_name,talk_with_type,is_read,send_status,is_received,keyword,file_path,thumbnail_path,is_voice_played,receipt_status,from_company,to_company,is_visible,is_count_unread,is_need_read_receipt,is_delete_after_read,at_user_ids,to_device_types,is_readed_on_screen,reply_msg_id,is_hint_4_old_client,local_extra_info,encrypted_content,is_readonly,is_need_retry};
  }

  /**
   * Finds a property by column name. quoteIfNeeded wraps an unquoted name in backticks, so both
   * "msg_id" and "`msg_id`" reach the "`msg_id`" case. The switch compares strings exactly, so a
   * name in a different letter case such as "MSG_ID" falls through to default.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`msg_id`": {
        return msg_id;
      }
      case "`from_id`": {
        return from_id;
      }
      case "`from_name`": {
        return from_name;
      }
      case "`from_type`": {
        return from_type;
      }
      case "`to_id`": {
        return to_id;
      }
      case "`to_name`": {
        return to_name;
      }
      case "`to_type`": {
        return to_type;
      }
      case "`msg_type`": {
        return msg_type;
      }
      case "`send_time`": {
        return send_time;
      }
      case "`content`": {
        return content;
      }
      case "`created_time`": {
        return created_time;
      }
      case "`talk_with_company`": {
        return talk_with_company;
      }
      case "`talk_with_id`": {
        return talk_with_id;
      }
      case "`talk_with_name`": {
        return talk_with_name;
      }
      case "`talk_with_type`": {
        return talk_with_type;
      }
      case "`is_read`": {
        return is_read;
      }
      case "`send_status`": {
        return send_status;
      }
      case "`is_received`": {
        return is_received;
      }
      case "`keyword`": {
        return keyword;
      }
      case "`file_path`": {
        return file_path;
      }
      case "`thumbnail_path`": {
        return thumbnail_path;
      }
      case "`is_voice_played`": {
        return is_voice_played;
      }
      case "`receipt_status`": {
        return receipt_status;
      }
      case "`from_company`": {
        return from_company;
      }
      case "`to_company`": {
        return to_company;
      }
      case "`is_visible`": {
        return is_visible;
      }
      case "`is_count_unread`": {
        return is_count_unread;
      }
      case "`is_need_read_receipt`": {
        return is_need_read_receipt;
      }
      case "`is_delete_after_read`": {
        return is_delete_after_read;
      }
      case "`at_user_ids`": {
        return at_user_ids;
      }
      case "`to_device_types`": {
        return to_device_types;
      }
      case "`is_readed_on_screen`": {
        return is_readed_on_screen;
      }
      case "`reply_msg_id`": {
        return reply_msg_id;
      }
      case "`is_hint_4_old_client`": {
        return is_hint_4_old_client;
      }
      case "`local_extra_info`": {
        return local_extra_info;
      }
      case "`encrypted_content`": {
        return encrypted_content;
      }
      case "`is_readonly`": {
        return is_readonly;
      }
      case "`is_need_retry`": {
        return is_need_retry;
      }
      // Any name that is not one of this table's columns ends here, including a column of another
      // model's table. The result is an exception rather than a null return, so callers never
      // receive a missing property silently.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
