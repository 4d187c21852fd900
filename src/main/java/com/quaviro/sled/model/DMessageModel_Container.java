/*
 * Maps rows of the `new_message` table to and from DBFlow ModelContainer objects holding
 * DMessageModel data, across 38 columns addressed by their column names. Writes either fill
 * ContentValues (bindToInsertValues, reused by bindToContentValues) or bind positional parameters
 * on a prepared statement (bindToInsertStatement, reused by bindToStatement), and both read each
 * value from the container by column name. Reads go the other way: loadFromCursor copies cursor
 * columns into a container, and toModel builds a fresh DMessageModel from container values. Date
 * and JSONObject columns pass through two converters fetched once in the constructor and shared by
 * all of these methods. The msg_id column alone forms the key used by getPrimaryConditionClause,
 * exists and toForeignKeyContainer.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Container adapter for DMessageModel: each method reads or writes the same 38 columns, so adding,
 * renaming or reordering a column means touching the column map, both bind methods, toModel and
 * loadFromCursor together, in the same order.
 */
public class DMessageModel_Container extends ModelContainerAdapter<DMessageModel> {

  /**
   * Registers every column name with the Java type its value has in a container, then looks up the
   * two type converters this adapter needs from the database holder.
   */
  public DMessageModel_Container(DatabaseHolder databaseHolder) {
    // The order of these entries matches the order used by bindToInsertStatement, where msg_id is
    // parameter 1 and is_need_retry is parameter 38, relative to the start offset.
    columnMap.put("msg_id", String.class);
    columnMap.put("from_id", String.class);
    columnMap.put("from_name", String.class);
    columnMap.put("from_type", int.class);
    columnMap.put("to_id", String.class);
    columnMap.put("to_name", String.class);
    columnMap.put("to_type", int.class);
    columnMap.put("msg_type", int.class);
    // send_time is typed as Date here but is stored as a long, through the Date converter, in
    // every write path.
    columnMap.put("send_time", Date.class);
    columnMap.put("content", String.class);
    // created_time is a primitive long and is written directly, with no converter, unlike
    // send_time.
    columnMap.put("created_time", long.class);
    columnMap.put("talk_with_company", String.class);
    columnMap.put("talk_with_id", String.class);
    columnMap.put("talk_with_name", String.class);
    columnMap.put("talk_with_type", int.class);
    columnMap.put("is_read", boolean.class);
    columnMap.put("send_status", int.class);
    columnMap.put("is_received", boolean.class);
    columnMap.put("keyword", String.class);
    columnMap.put("file_path", String.class);
    columnMap.put("thumbnail_path", String.class);
    columnMap.put("is_voice_played", boolean.class);
    columnMap.put("receipt_status", int.class);
    columnMap.put("from_company", String.class);
    columnMap.put("to_company", String.class);
    columnMap.put("is_visible", boolean.class);
    columnMap.put("is_count_unread", boolean.class);
    columnMap.put("is_need_read_receipt", boolean.class);
    columnMap.put("is_delete_after_read", boolean.class);
    columnMap.put("at_user_ids", String.class);
    columnMap.put("to_device_types", String.class);
    // Despite its is_ prefix, is_readed_on_screen is an int column, and it is bound with
    // getIntValue rather than as a boolean.
    columnMap.put("is_readed_on_screen", int.class);
    columnMap.put("reply_msg_id", String.class);
    columnMap.put("is_hint_4_old_client", boolean.class);
    // local_extra_info holds a JSONObject in the container and is stored as a string through the
    // JSON converter.
    columnMap.put("local_extra_info", JSONObject.class);
    columnMap.put("encrypted_content", String.class);
    columnMap.put("is_readonly", boolean.class);
    columnMap.put("is_need_retry", boolean.class);

    // The result is cast to the concrete converter class, so the holder must have a
    // JSONObjectConverter registered for JSONObject, or the cast throws ClassCastException.
    global_typeConverterJSONObjectConverter = (JSONObjectConverter) databaseHolder.getTypeConverterForClass(JSONObject.class);
    // The same cast rule applies here: the holder's converter for Date must be a DateConverter.
    global_typeConverterDateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
  }

  /**
   * Assigned once in the constructor and shared by bindToInsertValues, bindToInsertStatement,
   * toModel and loadFromCursor for the local_extra_info column.
   */
  private final JSONObjectConverter global_typeConverterJSONObjectConverter;

  /**
   * Assigned once in the constructor and used on every read and write of send_time, in both
   * directions.
   */
  private final DateConverter global_typeConverterDateConverter;

  @Override
  public final Class<DMessageModel> getModelClass() {
    return DMessageModel.class;
  }

  /**
   * The name is returned wrapped in backticks, so it can be placed straight into SQL text as a
   * quoted identifier.
   */
  @Override
  public final String getTableName() {
    return "`new_message`";
  }

  /**
   * Fills a ContentValues with one entry per column, keyed by each column's cursor key. String
   * columns that are null in the container are written as explicit NULL through putNull, so every
   * key is always present in the result.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<DMessageModel, ?> container) {
    // Each string column follows the same pattern: read by column name, put the value if it is
    // non-null, otherwise put an explicit NULL.
    String msgId = container.getStringValue("msg_id");
    if(msgId != null) {
      values.put(DMessageModel_Table.msg_id.getCursorKey(), msgId);
    } else {
      values.putNull(DMessageModel_Table.msg_id.getCursorKey());
    }
    String fromId = container.getStringValue("from_id");
    if(fromId != null) {
      values.put(DMessageModel_Table.from_id.getCursorKey(), fromId);
    } else {
      values.putNull(DMessageModel_Table.from_id.getCursorKey());
    }
    String fromName = container.getStringValue("from_name");
    if(fromName != null) {
      values.put(DMessageModel_Table.from_name.getCursorKey(), fromName);
    } else {
      values.putNull(DMessageModel_Table.from_name.getCursorKey());
    }
    // Int columns go in unconditionally, because getIntValue returns a primitive int.
    values.put(DMessageModel_Table.from_type.getCursorKey(), container.getIntValue("from_type"));
    String toId = container.getStringValue("to_id");
    if(toId != null) {
      values.put(DMessageModel_Table.to_id.getCursorKey(), toId);
    } else {
      values.putNull(DMessageModel_Table.to_id.getCursorKey());
    }
    String toName = container.getStringValue("to_name");
    if(toName != null) {
      values.put(DMessageModel_Table.to_name.getCursorKey(), toName);
    } else {
      values.putNull(DMessageModel_Table.to_name.getCursorKey());
    }
    values.put(DMessageModel_Table.to_type.getCursorKey(), container.getIntValue("to_type"));
    values.put(DMessageModel_Table.msg_type.getCursorKey(), container.getIntValue("msg_type"));
    // The stored Date is converted to a Long by the Date converter before it is stored.
    Long sendTime = global_typeConverterDateConverter.getDBValue((Date)container.getValue("send_time"));
    if(sendTime != null) {
      values.put(DMessageModel_Table.send_time.getCursorKey(), sendTime);
    } else {
      // A null send_time is stored as 0 rather than NULL, so a message with no send time reads
      // back as epoch time zero, not as a missing value.
      values.put(DMessageModel_Table.send_time.getCursorKey(), 0);
    }

    String content = container.getStringValue("content");
    if(content != null) {
      values.put(DMessageModel_Table.content.getCursorKey(), content);
    } else {
      values.putNull(DMessageModel_Table.content.getCursorKey());
    }
    // created_time is read with getLngValue and stored as-is.
    values.put(DMessageModel_Table.created_time.getCursorKey(), container.getLngValue("created_time"));
    String talkWithCompany = container.getStringValue("talk_with_company");
    if(talkWithCompany != null) {
      values.put(DMessageModel_Table.talk_with_company.getCursorKey(), talkWithCompany);
    } else {
      values.putNull(DMessageModel_Table.talk_with_company.getCursorKey());
    }
    String talkWithId = container.getStringValue("talk_with_id");
    if(talkWithId != null) {
      values.put(DMessageModel_Table.talk_with_id.getCursorKey(), talkWithId);
    } else {
      values.putNull(DMessageModel_Table.talk_with_id.getCursorKey());
    }
    String talkWithName = container.getStringValue("talk_with_name");
    if(talkWithName != null) {
      values.put(DMessageModel_Table.talk_with_name.getCursorKey(), talkWithName);
    } else {
      values.putNull(DMessageModel_Table.talk_with_name.getCursorKey());
    }
    values.put(DMessageModel_Table.talk_with_type.getCursorKey(), container.getIntValue("talk_with_type"));
    // Boolean columns are put as Boolean objects here, which ContentValues keeps as Boolean, while
    // bindToInsertStatement turns the same values into 1 or 0 itself.
    values.put(DMessageModel_Table.is_read.getCursorKey(), container.getBoolValue("is_read"));
    values.put(DMessageModel_Table.send_status.getCursorKey(), container.getIntValue("send_status"));
    values.put(DMessageModel_Table.is_received.getCursorKey(), container.getBoolValue("is_received"));
    String keyword = container.getStringValue("keyword");
    if(keyword != null) {
      values.put(DMessageModel_Table.keyword.getCursorKey(), keyword);
    } else {
      values.putNull(DMessageModel_Table.keyword.getCursorKey());
    }
    String filePath = container.getStringValue("file_path");
    if(filePath != null) {
      values.put(DMessageModel_Table.file_path.getCursorKey(), filePath);
    } else {
      values.putNull(DMessageModel_Table.file_path.getCursorKey());
    }
    String thumbnailPath = container.getStringValue("thumbnail_path");
    if(thumbnailPath != null) {
      values.put(DMessageModel_Table.thumbnail_path.getCursorKey(), thumbnailPath);
    } else {
      values.putNull(DMessageModel_Table.thumbnail_path.getCursorKey());
    }
    values.put(DMessageModel_Table.is_voice_played.getCursorKey(), container.getBoolValue("is_voice_played"));
    values.put(DMessageModel_Table.receipt_status.getCursorKey(), container.getIntValue("receipt_status"));
    String fromCompany = container.getStringValue("from_company");
    if(fromCompany != null) {
      values.put(DMessageModel_Table.from_company.getCursorKey(), fromCompany);
    } else {
      values.putNull(DMessageModel_Table.from_company.getCursorKey());
    }
    String toCompany = container.getStringValue("to_company");
    if(toCompany != null) {
      values.put(DMessageModel_Table.to_company.getCursorKey(), toCompany);
    } else {
      values.putNull(DMessageModel_Table.to_company.getCursorKey());
    }
    values.put(DMessageModel_Table.is_visible.getCursorKey(), container.getBoolValue("is_visible"));
    values.put(DMessageModel_Table.is_count_unread.getCursorKey(), container.getBoolValue("is_count_unread"));
    values.put(DMessageModel_Table.is_need_read_receipt.getCursorKey(), container.getBoolValue("is_need_read_receipt"));
    values.put(DMessageModel_Table.is_delete_after_read.getCursorKey(), container.getBoolValue("is_delete_after_read"));
    String atUserIds = container.getStringValue("at_user_ids");
    if(atUserIds != null) {
      values.put(DMessageModel_Table.at_user_ids.getCursorKey(), atUserIds);
    } else {
      values.putNull(DMessageModel_Table.at_user_ids.getCursorKey());
    }
    String toDeviceTypes = container.getStringValue("to_device_types");
    if(toDeviceTypes != null) {
      values.put(DMessageModel_Table.to_device_types.getCursorKey(), toDeviceTypes);
    } else {
      values.putNull(DMessageModel_Table.to_device_types.getCursorKey());
    }
    // is_readed_on_screen is stored as an int, not a boolean, so values other than 0 and 1 are
    // kept exactly as given.
    values.put(DMessageModel_Table.is_readed_on_screen.getCursorKey(), container.getIntValue("is_readed_on_screen"));
    String replyMsgId = container.getStringValue("reply_msg_id");
    if(replyMsgId != null) {
      values.put(DMessageModel_Table.reply_msg_id.getCursorKey(), replyMsgId);
    } else {
      values.putNull(DMessageModel_Table.reply_msg_id.getCursorKey());
    }
    values.put(DMessageModel_Table.is_hint_4_old_client.getCursorKey(), container.getBoolValue("is_hint_4_old_client"));
    // The JSONObject is turned into a string by the JSON converter, and a null result becomes NULL
    // below.
    String localExtraInfo = global_typeConverterJSONObjectConverter.getDBValue((JSONObject)container.getValue("local_extra_info"));
    if(localExtraInfo != null) {
      values.put(DMessageModel_Table.local_extra_info.getCursorKey(), localExtraInfo);
    } else {
      values.putNull(DMessageModel_Table.local_extra_info.getCursorKey());
    }
    String encryptedContent = container.getStringValue("encrypted_content");
    if(encryptedContent != null) {
      values.put(DMessageModel_Table.encrypted_content.getCursorKey(), encryptedContent);
    } else {
      values.putNull(DMessageModel_Table.encrypted_content.getCursorKey());
    }
    values.put(DMessageModel_Table.is_readonly.getCursorKey(), container.getBoolValue("is_readonly"));
    values.put(DMessageModel_Table.is_need_retry.getCursorKey(), container.getBoolValue("is_need_retry"));
  }

  /**
   * Updates use the same full set of columns as inserts, so an update rewrites every column,
   * msg_id included.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<DMessageModel, ?> container) {
    bindToInsertValues(values, container);
  }

  /**
   * Binds the 38 columns to positional parameters start+1 through start+38, in the same order as
   * the column map. With start 0, msg_id goes to parameter 1 and is_need_retry to 38. With start
   * 5, they go to 6 and 43, so a caller can place these parameters after five earlier ones.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      final ModelContainer<DMessageModel, ?> container, final int start) {
    // String columns bind NULL when absent, which keeps every parameter position filled so that
    // the later indices never shift.
    String msgId = container.getStringValue("msg_id");
    if(msgId != null) {
      statement.bindString(1 + start, msgId);
    } else {
      statement.bindNull(1 + start);
    }
    String fromId = container.getStringValue("from_id");
    if(fromId != null) {
      statement.bindString(2 + start, fromId);
    } else {
      statement.bindNull(2 + start);
    }
    String fromName = container.getStringValue("from_name");
    if(fromName != null) {
      statement.bindString(3 + start, fromName);
    } else {
      statement.bindNull(3 + start);
    }
    // Int values are widened to long because DatabaseStatement binds only long for integer types.
    statement.bindLong(4 + start, container.getIntValue("from_type"));
    String toId = container.getStringValue("to_id");
    if(toId != null) {
      statement.bindString(5 + start, toId);
    } else {
      statement.bindNull(5 + start);
    }
    String toName = container.getStringValue("to_name");
    if(toName != null) {
      statement.bindString(6 + start, toName);
    } else {
      statement.bindNull(6 + start);
    }
    statement.bindLong(7 + start, container.getIntValue("to_type"));
    statement.bindLong(8 + start, container.getIntValue("msg_type"));
    // This is the same Date-to-Long conversion as in bindToInsertValues, so both write paths store
    // identical values for send_time.
    Long sendTime = global_typeConverterDateConverter.getDBValue((Date)container.getValue("send_time"));
    if(sendTime != null) {
      statement.bindLong(9 + start, sendTime);
    } else {
      // Like the ContentValues path, a null send_time binds 0 here, not NULL.
      statement.bindLong(9 + start, 0);
    }

    String content = container.getStringValue("content");
    if(content != null) {
      statement.bindString(10 + start, content);
    } else {
      statement.bindNull(10 + start);
    }
    // created_time is read as a primitive long, so it is always bound, never NULL.
    statement.bindLong(11 + start, container.getLngValue("created_time"));
    String talkWithCompany = container.getStringValue("talk_with_company");
    if(talkWithCompany != null) {
      statement.bindString(12 + start, talkWithCompany);
    } else {
      statement.bindNull(12 + start);
    }
    String talkWithId = container.getStringValue("talk_with_id");
    if(talkWithId != null) {
      statement.bindString(13 + start, talkWithId);
    } else {
      statement.bindNull(13 + start);
    }
    String talkWithName = container.getStringValue("talk_with_name");
    if(talkWithName != null) {
      statement.bindString(14 + start, talkWithName);
    } else {
      statement.bindNull(14 + start);
    }
    statement.bindLong(15 + start, container.getIntValue("talk_with_type"));
    // Booleans are stored as 1 for true and 0 for false. For example, is_read true binds 1L at
    // parameter 16+start.
    statement.bindLong(16 + start, container.getBoolValue("is_read") ? 1L : 0L);
    statement.bindLong(17 + start, container.getIntValue("send_status"));
    statement.bindLong(18 + start, container.getBoolValue("is_received") ? 1L : 0L);
    String keyword = container.getStringValue("keyword");
    if(keyword != null) {
      statement.bindString(19 + start, keyword);
    } else {
      statement.bindNull(19 + start);
    }
    String filePath = container.getStringValue("file_path");
    if(filePath != null) {
      statement.bindString(20 + start, filePath);
    } else {
      statement.bindNull(20 + start);
    }
    String thumbnailPath = container.getStringValue("thumbnail_path");
    if(thumbnailPath != null) {
      statement.bindString(21 + start, thumbnailPath);
    } else {
      statement.bindNull(21 + start);
    }
    statement.bindLong(22 + start, container.getBoolValue("is_voice_played") ? 1L : 0L);
    statement.bindLong(23 + start, container.getIntValue("receipt_status"));
    String fromCompany = container.getStringValue("from_company");
    if(fromCompany != null) {
      statement.bindString(24 + start, fromCompany);
    } else {
      statement.bindNull(24 + start);
    }
    String toCompany = container.getStringValue("to_company");
    if(toCompany != null) {
      statement.bindString(25 + start, toCompany);
    } else {
      statement.bindNull(25 + start);
    }
    statement.bindLong(26 + start, container.getBoolValue("is_visible") ? 1L : 0L);
    statement.bindLong(27 + start, container.getBoolValue("is_count_unread") ? 1L : 0L);
    statement.bindLong(28 + start, container.getBoolValue("is_need_read_receipt") ? 1L : 0L);
    statement.bindLong(29 + start, container.getBoolValue("is_delete_after_read") ? 1L : 0L);
    String atUserIds = container.getStringValue("at_user_ids");
    if(atUserIds != null) {
      statement.bindString(30 + start, atUserIds);
    } else {
      statement.bindNull(30 + start);
    }
    String toDeviceTypes = container.getStringValue("to_device_types");
    if(toDeviceTypes != null) {
      statement.bindString(31 + start, toDeviceTypes);
    } else {
      statement.bindNull(31 + start);
    }
    // Parameter 32 holds is_readed_on_screen as an int, not a 0 or 1 flag.
    statement.bindLong(32 + start, container.getIntValue("is_readed_on_screen"));
    String replyMsgId = container.getStringValue("reply_msg_id");
    if(replyMsgId != null) {
      statement.bindString(33 + start, replyMsgId);
    } else {
      statement.bindNull(33 + start);
    }
    statement.bindLong(34 + start, container.getBoolValue("is_hint_4_old_client") ? 1L : 0L);
    // The JSON string form of local_extra_info goes to parameter 35, or NULL when the converter
    // gives null.
    String localExtraInfo = global_typeConverterJSONObjectConverter.getDBValue((JSONObject)container.getValue("local_extra_info"));
    if(localExtraInfo != null) {
      statement.bindString(35 + start, localExtraInfo);
    } else {
      statement.bindNull(35 + start);
    }
    String encryptedContent = container.getStringValue("encrypted_content");
    if(encryptedContent != null) {
      statement.bindString(36 + start, encryptedContent);
    } else {
      statement.bindNull(36 + start);
    }
    statement.bindLong(37 + start, container.getBoolValue("is_readonly") ? 1L : 0L);
    // is_need_retry is the last parameter, at 38+start; a new column would take 39+start and must
    // also be added to the statement's SQL.
    statement.bindLong(38 + start, container.getBoolValue("is_need_retry") ? 1L : 0L);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<DMessageModel, ?> container) {
    // With a start offset of 0, the parameters run from 1 to 38, the same layout used for inserts.
    bindToInsertStatement(statement, container, 0);
  }

  /**
   * Runs a SELECT COUNT(*) against the table, filtered by the msg_id clause, and reports existence
   * when the count is above zero.
   */
  @Override
  public final boolean exists(ModelContainer<DMessageModel, ?> container, DatabaseWrapper wrapper) {
    // This costs one database round trip for each call, with the query run on the given wrapper.
    return new Select(Method.count()).from(DMessageModel.class).where(getPrimaryConditionClause(container)).count(wrapper) > 0;
  }

  /**
   * Builds the primary-key condition from msg_id alone, so two rows count as the same record
   * exactly when their msg_id values are equal.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DMessageModel, ?> container) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DMessageModel_Table.msg_id.eq(container.getStringValue("msg_id")));
    return clause;
  }

  /**
   * Builds a new DMessageModel and copies every column from the container into it through setters,
   * converting send_time and local_extra_info back into model types.
   */
  @Override
  public final DMessageModel toModel(ModelContainer<DMessageModel, ?> container) {
    DMessageModel model = new DMessageModel();
    model.setMsgId(container.getStringValue("msg_id"));
    model.setFromId(container.getStringValue("from_id"));
    model.setFromName(container.getStringValue("from_name"));
    model.setFromType(container.getIntValue("from_type"));
    model.setToId(container.getStringValue("to_id"));
    model.setToName(container.getStringValue("to_name"));
    model.setToType(container.getIntValue("to_type"));
    model.setMsgType(container.getIntValue("msg_type"));
    // send_time is read here with getLongValue and turned into a Date by the converter, while the
    // write paths read the same key with getValue and a Date cast.
    model.setSendTime(global_typeConverterDateConverter.getModelValue(container.getLongValue("send_time")));
    model.setContent(container.getStringValue("content"));
    model.setCreatedTime(container.getLngValue("created_time"));
    model.setTalkWithCompany(container.getStringValue("talk_with_company"));
    model.setTalkWithId(container.getStringValue("talk_with_id"));
    model.setTalkWithName(container.getStringValue("talk_with_name"));
    model.setTalkWithType(container.getIntValue("talk_with_type"));
    // Several setters drop the is_ prefix, for example is_read goes to setRead and is_voice_played
    // goes to setPlayed.
    model.setRead(container.getBoolValue("is_read"));
    model.setSendStatus(container.getIntValue("send_status"));
    model.setReceived(container.getBoolValue("is_received"));
    model.setKeyword(container.getStringValue("keyword"));
    model.setFilePath(container.getStringValue("file_path"));
    model.setThumbnailPath(container.getStringValue("thumbnail_path"));
    model.setPlayed(container.getBoolValue("is_voice_played"));
    model.setReceiptStatus(container.getIntValue("receipt_status"));
    model.setFromCompany(container.getStringValue("from_company"));
    model.setToCompany(container.getStringValue("to_company"));
    model.setVisible(container.getBoolValue("is_visible"));
    model.setCountUnread(container.getBoolValue("is_count_unread"));
    model.setNeedReadReceipt(container.getBoolValue("is_need_read_receipt"));
    model.setDeleteAfterRead(container.getBoolValue("is_delete_after_read"));
    model.setAtUserIds(container.getStringValue("at_user_ids"));
    model.setToDeviceTypes(container.getStringValue("to_device_types"));
    // is_readed_on_screen is passed as an int to setReadOnScreen.
    model.setReadOnScreen(container.getIntValue("is_readed_on_screen"));
    model.setReplyMsgId(container.getStringValue("reply_msg_id"));
    model.setHint4OldClient(container.getBoolValue("is_hint_4_old_client"));
    // The stored string is parsed back into a JSONObject through the JSON converter.
    model.setLocalExtraInfo(global_typeConverterJSONObjectConverter.getModelValue(container.getStringValue("local_extra_info")));
    model.setEncryptedContent(container.getStringValue("encrypted_content"));
    model.setReadOnly(container.getBoolValue("is_readonly"));
    model.setNeedRetry(container.getBoolValue("is_need_retry"));
    return model;
  }

  /**
   * Copies each column of the cursor's current row into the container. A column missing from the
   * cursor, where getColumnIndex returns -1, or one holding SQL NULL, falls back to putDefault
   * instead.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<DMessageModel, ?> container) {
    // Columns are looked up by name on every call, so a cursor only needs the columns it has, in
    // any order.
    int index_msg_id = cursor.getColumnIndex("msg_id");
    // The -1 test must come before isNull, because isNull with index -1 would be called on a
    // column that does not exist.
    if(index_msg_id != -1 && !cursor.isNull(index_msg_id)) {
      // Values read from the cursor go into the container under camel-case keys such as msgId,
      // while putDefault in the else branch uses the column name msg_id.
      container.put("msgId", cursor.getString(index_msg_id));
    } else {
      // The default goes under the column name msg_id, which is the key that the bind methods and
      // toModel read.
      container.putDefault("msg_id");
    }
    int index_from_id = cursor.getColumnIndex("from_id");
    if(index_from_id != -1 && !cursor.isNull(index_from_id)) {
      container.put("fromId", cursor.getString(index_from_id));
    } else {
      container.putDefault("from_id");
    }
    int index_from_name = cursor.getColumnIndex("from_name");
    if(index_from_name != -1 && !cursor.isNull(index_from_name)) {
      container.put("fromName", cursor.getString(index_from_name));
    } else {
      container.putDefault("from_name");
    }
    int index_from_type = cursor.getColumnIndex("from_type");
    if(index_from_type != -1 && !cursor.isNull(index_from_type)) {
      // Int columns are read with getInt and boxed into the container.
      container.put("fromType", cursor.getInt(index_from_type));
    } else {
      container.putDefault("from_type");
    }
    int index_to_id = cursor.getColumnIndex("to_id");
    if(index_to_id != -1 && !cursor.isNull(index_to_id)) {
      container.put("toId", cursor.getString(index_to_id));
    } else {
      container.putDefault("to_id");
    }
    int index_to_name = cursor.getColumnIndex("to_name");
    if(index_to_name != -1 && !cursor.isNull(index_to_name)) {
      container.put("toName", cursor.getString(index_to_name));
    } else {
      container.putDefault("to_name");
    }
    int index_to_type = cursor.getColumnIndex("to_type");
    if(index_to_type != -1 && !cursor.isNull(index_to_type)) {
      container.put("toType", cursor.getInt(index_to_type));
    } else {
      container.putDefault("to_type");
    }
    int index_msg_type = cursor.getColumnIndex("msg_type");
    if(index_msg_type != -1 && !cursor.isNull(index_msg_type)) {
      container.put("msgType", cursor.getInt(index_msg_type));
    } else {
      container.putDefault("msg_type");
    }
    int index_send_time = cursor.getColumnIndex("send_time");
    if(index_send_time != -1 && !cursor.isNull(index_send_time)) {
      // The stored long is turned back into a Date before it goes into the container.
      container.put("sendTime", global_typeConverterDateConverter.getModelValue(cursor.getLong(index_send_time)));
    } else {
      container.putDefault("send_time");
    }
    int index_content = cursor.getColumnIndex("content");
    if(index_content != -1 && !cursor.isNull(index_content)) {
      container.put("content", cursor.getString(index_content));
    } else {
      container.putDefault("content");
    }
    int index_created_time = cursor.getColumnIndex("created_time");
    if(index_created_time != -1 && !cursor.isNull(index_created_time)) {
      // created_time is read as a long, to match its long type in the column map.
      container.put("createdTime", cursor.getLong(index_created_time));
    } else {
      container.putDefault("created_time");
    }
    int index_talk_with_company = cursor.getColumnIndex("talk_with_company");
    if(index_talk_with_company != -1 && !cursor.isNull(index_talk_with_company)) {
      container.put("talkWithCompany", cursor.getString(index_talk_with_company));
    } else {
      container.putDefault("talk_with_company");
    }
    int index_talk_with_id = cursor.getColumnIndex("talk_with_id");
    if(index_talk_with_id != -1 && !cursor.isNull(index_talk_with_id)) {
      container.put("talkWithId", cursor.getString(index_talk_with_id));
    } else {
      container.putDefault("talk_with_id");
    }
    int index_talk_with_name = cursor.getColumnIndex("talk_with_name");
    if(index_talk_with_name != -1 && !cursor.isNull(index_talk_with_name)) {
      container.put("talkWithName", cursor.getString(index_talk_with_name));
    } else {
      container.putDefault("talk_with_name");
    }
    int index_talk_with_type = cursor.getColumnIndex("talk_with_type");
    if(index_talk_with_type != -1 && !cursor.isNull(index_talk_with_type)) {
      container.put("talkWithType", cursor.getInt(index_talk_with_type));
    } else {
      container.putDefault("talk_with_type");
    }
    int index_is_read = cursor.getColumnIndex("is_read");
    if(index_is_read != -1 && !cursor.isNull(index_is_read)) {
      // Boolean columns are read as raw ints with getInt, so the container holds 0 or 1 under this
      // key rather than a Boolean.
      container.put("isRead", cursor.getInt(index_is_read));
    } else {
      container.putDefault("is_read");
    }
    int index_send_status = cursor.getColumnIndex("send_status");
    if(index_send_status != -1 && !cursor.isNull(index_send_status)) {
      container.put("sendStatus", cursor.getInt(index_send_status));
    } else {
      container.putDefault("send_status");
    }
    int index_is_received = cursor.getColumnIndex("is_received");
    if(index_is_received != -1 && !cursor.isNull(index_is_received)) {
      container.put("isReceived", cursor.getInt(index_is_received));
    } else {
      container.putDefault("is_received");
    }
    int index_keyword = cursor.getColumnIndex("keyword");
    if(index_keyword != -1 && !cursor.isNull(index_keyword)) {
      container.put("keyword", cursor.getString(index_keyword));
    } else {
      container.putDefault("keyword");
    }
    int index_file_path = cursor.getColumnIndex("file_path");
    if(index_file_path != -1 && !cursor.isNull(index_file_path)) {
      container.put("filePath", cursor.getString(index_file_path));
    } else {
      container.putDefault("file_path");
    }
    int index_thumbnail_path = cursor.getColumnIndex("thumbnail_path");
    if(index_thumbnail_path != -1 && !cursor.isNull(index_thumbnail_path)) {
      container.put("thumbnailPath", cursor.getString(index_thumbnail_path));
    } else {
      container.putDefault("thumbnail_path");
    }
    int index_is_voice_played = cursor.getColumnIndex("is_voice_played");
    if(index_is_voice_played != -1 && !cursor.isNull(index_is_voice_played)) {
      container.put("isPlayed", cursor.getInt(index_is_voice_played));
    } else {
      container.putDefault("is_voice_played");
    }
    int index_receipt_status = cursor.getColumnIndex("receipt_status");
    if(index_receipt_status != -1 && !cursor.isNull(index_receipt_status)) {
      container.put("receiptStatus", cursor.getInt(index_receipt_status));
    } else {
      container.putDefault("receipt_status");
    }
    int index_from_company = cursor.getColumnIndex("from_company");
    if(index_from_company != -1 && !cursor.isNull(index_from_company)) {
      container.put("fromCompany", cursor.getString(index_from_company));
    } else {
      container.putDefault("from_company");
    }
    int index_to_company = cursor.getColumnIndex("to_company");
    if(index_to_company != -1 && !cursor.isNull(index_to_company)) {
      container.put("toCompany", cursor.getString(index_to_company));
    } else {
      container.putDefault("to_company");
    }
    int index_is_visible = cursor.getColumnIndex("is_visible");
    if(index_is_visible != -1 && !cursor.isNull(index_is_visible)) {
      container.put("isVisible", cursor.getInt(index_is_visible));
    } else {
      container.putDefault("is_visible");
    }
    int index_is_count_unread = cursor.getColumnIndex("is_count_unread");
    if(index_is_count_unread != -1 && !cursor.isNull(index_is_count_unread)) {
      container.put("isCountUnread", cursor.getInt(index_is_count_unread));
    } else {
      container.putDefault("is_count_unread");
    }
    int index_is_need_read_receipt = cursor.getColumnIndex("is_need_read_receipt");
    if(index_is_need_read_receipt != -1 && !cursor.isNull(index_is_need_read_receipt)) {
      container.put("isNeedReadReceipt", cursor.getInt(index_is_need_read_receipt));
    } else {
      container.putDefault("is_need_read_receipt");
    }
    int index_is_delete_after_read = cursor.getColumnIndex("is_delete_after_read");
    if(index_is_delete_after_read != -1 && !cursor.isNull(index_is_delete_after_read)) {
      container.put("isDeleteAfterRead", cursor.getInt(index_is_delete_after_read));
    } else {
      container.putDefault("is_delete_after_read");
    }
    int index_at_user_ids = cursor.getColumnIndex("at_user_ids");
    if(index_at_user_ids != -1 && !cursor.isNull(index_at_user_ids)) {
      container.put("atUserIds", cursor.getString(index_at_user_ids));
    } else {
      container.putDefault("at_user_ids");
    }
    int index_to_device_types = cursor.getColumnIndex("to_device_types");
    if(index_to_device_types != -1 && !cursor.isNull(index_to_device_types)) {
      container.put("toDeviceTypes", cursor.getString(index_to_device_types));
    } else {
      container.putDefault("to_device_types");
    }
    int index_is_readed_on_screen = cursor.getColumnIndex("is_readed_on_screen");
    if(index_is_readed_on_screen != -1 && !cursor.isNull(index_is_readed_on_screen)) {
      // is_readed_on_screen is read with getInt, which is its declared int type.
      container.put("isReadOnScreen", cursor.getInt(index_is_readed_on_screen));
    } else {
      container.putDefault("is_readed_on_screen");
    }
    int index_reply_msg_id = cursor.getColumnIndex("reply_msg_id");
    if(index_reply_msg_id != -1 && !cursor.isNull(index_reply_msg_id)) {
      container.put("replyMsgId", cursor.getString(index_reply_msg_id));
    } else {
      container.putDefault("reply_msg_id");
    }
    int index_is_hint_4_old_client = cursor.getColumnIndex("is_hint_4_old_client");
    if(index_is_hint_4_old_client != -1 && !cursor.isNull(index_is_hint_4_old_client)) {
      container.put("isHint4OldClient", cursor.getInt(index_is_hint_4_old_client));
    } else {
      container.putDefault("is_hint_4_old_client");
    }
    int index_local_extra_info = cursor.getColumnIndex("local_extra_info");
    if(index_local_extra_info != -1 && !cursor.isNull(index_local_extra_info)) {
      // The stored JSON string is parsed by the converter, so the container holds a JSONObject
      // under localExtraInfo.
      container.put("localExtraInfo", global_typeConverterJSONObjectConverter.getModelValue(cursor.getString(index_local_extra_info)));
    } else {
      container.putDefault("local_extra_info");
    }
    int index_encrypted_content = cursor.getColumnIndex("encrypted_content");
    if(index_encrypted_content != -1 && !cursor.isNull(index_encrypted_content)) {
      container.put("encryptedContent", cursor.getString(index_encrypted_content));
    } else {
      container.putDefault("encrypted_content");
    }
    int index_is_readonly = cursor.getColumnIndex("is_readonly");
    if(index_is_readonly != -1 && !cursor.isNull(index_is_readonly)) {
      container.put("isReadOnly", cursor.getInt(index_is_readonly));
    } else {
      container.putDefault("is_readonly");
    }
    int index_is_need_retry = cursor.getColumnIndex("is_need_retry");
    if(index_is_need_retry != -1 && !cursor.isNull(index_is_need_retry)) {
      // is_need_retry is the last column read, in the same order as the column map and the bind
      // methods.
      container.put("isNeedRetry", cursor.getInt(index_is_need_retry));
    } else {
      container.putDefault("is_need_retry");
    }
  }

  /**
   * Builds a foreign-key container that holds only the model's msg_id, which is enough to refer to
   * the row from another table.
   */
  @Override
  public final ForeignKeyContainer<DMessageModel> toForeignKeyContainer(DMessageModel model) {
    ForeignKeyContainer<DMessageModel> foreignKeyContainer = new com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer<DMessageModel>(DMessageModel.class);
    // Only the primary key is copied, so any other field read from this container before it is
    // loaded is not set.
    foreignKeyContainer.put(DMessageModel_Table.msg_id, model.getMsgId());
    return foreignKeyContainer;
  }
}
