/*
 * Maps one message record between the DMessageModel object and the `new_message` SQLite table for
 * DBFlow, in both directions. Writes take a model's getters and either fill ContentValues keyed by
 * column name (bindToInsertValues) or bind positional arguments into a prepared INSERT
 * (bindToInsertStatement). Reads go the other way through loadFromCursor, calling the model's
 * setters. Dates and JSON objects pass through two type converters fetched once in the constructor
 * and shared by both paths. The column order in the INSERT strings, the bind positions and the
 * CREATE TABLE text must all stay in step with one another.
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
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Adapter instance that DBFlow uses for every save, load, existence check and table creation of
 * DMessageModel; it keeps no per-row state, so one instance serves any number of models.
 */
public final class DMessageModel_Adapter extends ModelAdapter<DMessageModel> {
  /**
   * Turns the model's Date send time into a Long for storage and turns a stored Long back into a
   * Date when loading.
   */
  private final DateConverter global_typeConverterDateConverter;

  /**
   * Serialises the local extra info JSONObject to a String for the TEXT column `local_extra_info`,
   * and parses it back on load.
   */
  private final JSONObjectConverter typeConverterJSONObjectConverter;

  /**
   * Both converters must be registered in the holder for their classes before this adapter is
   * built; the casts assume the holder returns these exact converter types.
   */
  public DMessageModel_Adapter(DatabaseHolder holder) {
    // Looked up by the value class (JSONObject, Date) rather than built here, so the conversion
    // rules set in the database holder apply throughout.
    typeConverterJSONObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DMessageModel> getModelClass() {
    return DMessageModel.class;
  }

  @Override
  public final String getTableName() {
    // Backticks let the name go straight into SQL unchanged; the same quoted name appears in every
    // query string below.
    return "`new_message`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Delegates to the companion table class so the property list and the column strings stay
    // defined in one place.
    return DMessageModel_Table.getAllColumnProperties();
  }

  /**
   * Fills ContentValues for an insert, one key per column, with the key taken from each property's
   * cursor key. Every nullable String field is written as an explicit NULL rather than left out,
   * so a values object reused across models never keeps an old value for that column.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DMessageModel model) {
    // Same pattern for every String column: put the value if present, otherwise putNull; primitive
    // int and long getters are written directly because they cannot be null.
    if (model.getMsgId() != null) {
      values.put(DMessageModel_Table.msg_id.getCursorKey(), model.getMsgId());
    } else {
      values.putNull(DMessageModel_Table.msg_id.getCursorKey());
    }
    if (model.getFromId() != null) {
      values.put(DMessageModel_Table.from_id.getCursorKey(), model.getFromId());
    } else {
      values.putNull(DMessageModel_Table.from_id.getCursorKey());
    }
    if (model.getFromName() != null) {
      values.put(DMessageModel_Table.from_name.getCursorKey(), model.getFromName());
    } else {
      values.putNull(DMessageModel_Table.from_name.getCursorKey());
    }

    // Integer type codes and counters go in as-is; on read a SQL NULL in these columns becomes 0.
    values.put(DMessageModel_Table.from_type.getCursorKey(), model.getFromType());
    if (model.getToId() != null) {
      values.put(DMessageModel_Table.to_id.getCursorKey(), model.getToId());
    } else {
      values.putNull(DMessageModel_Table.to_id.getCursorKey());
    }
    if (model.getToName() != null) {
      values.put(DMessageModel_Table.to_name.getCursorKey(), model.getToName());
    } else {
      values.putNull(DMessageModel_Table.to_name.getCursorKey());
    }

    values.put(DMessageModel_Table.to_type.getCursorKey(), model.getToType());
    values.put(DMessageModel_Table.msg_type.getCursorKey(), model.getMsgType());
    // A null send time skips the converter completely; only a non-null Date is turned into a Long.
    Long refsendTime = model.getSendTime() != null ? global_typeConverterDateConverter.getDBValue(model.getSendTime()) : null;
    if (refsendTime != null) {
      values.put(DMessageModel_Table.send_time.getCursorKey(), refsendTime);
    } else {
      // A missing send time is stored as 0, not NULL, so `send_time` is never NULL for rows
      // written here; for example a model with sendTime null gets send_time = 0.
      values.put(DMessageModel_Table.send_time.getCursorKey(), 0);
    }

    if (model.getContent() != null) {
      values.put(DMessageModel_Table.content.getCursorKey(), model.getContent());
    } else {
      values.putNull(DMessageModel_Table.content.getCursorKey());
    }

    values.put(DMessageModel_Table.created_time.getCursorKey(), model.getCreatedTime());
    if (model.getTalkWithCompany() != null) {
      values.put(DMessageModel_Table.talk_with_company.getCursorKey(), model.getTalkWithCompany());
    } else {
      values.putNull(DMessageModel_Table.talk_with_company.getCursorKey());
    }
    if (model.getTalkWithId() != null) {
      values.put(DMessageModel_Table.talk_with_id.getCursorKey(), model.getTalkWithId());
    } else {
      values.putNull(DMessageModel_Table.talk_with_id.getCursorKey());
    }
    if (model.getTalkWithName() != null) {
      values.put(DMessageModel_Table.talk_with_name.getCursorKey(), model.getTalkWithName());
    } else {
      values.putNull(DMessageModel_Table.talk_with_name.getCursorKey());
    }

    values.put(DMessageModel_Table.talk_with_type.getCursorKey(), model.getTalkWithType());
    // Booleans are stored as INTEGER 1 or 0, because SQLite has no boolean type; the read side
    // treats only 1 as true.
    values.put(DMessageModel_Table.is_read.getCursorKey(), model.isRead() ? 1 : 0);
    values.put(DMessageModel_Table.send_status.getCursorKey(), model.getSendStatus());
    values.put(DMessageModel_Table.is_received.getCursorKey(), model.isReceived() ? 1 : 0);
    if (model.getKeyword() != null) {
      values.put(DMessageModel_Table.keyword.getCursorKey(), model.getKeyword());
    } else {
      values.putNull(DMessageModel_Table.keyword.getCursorKey());
    }
    if (model.getFilePath() != null) {
      values.put(DMessageModel_Table.file_path.getCursorKey(), model.getFilePath());
    } else {
      values.putNull(DMessageModel_Table.file_path.getCursorKey());
    }

    if (model.getThumbnailPath() != null) {
      values.put(DMessageModel_Table.thumbnail_path.getCursorKey(), model.getThumbnailPath());
    } else {
      values.putNull(DMessageModel_Table.thumbnail_path.getCursorKey());
    }

    values.put(DMessageModel_Table.is_voice_played.getCursorKey(), model.isPlayed() ? 1 : 0);
    values.put(DMessageModel_Table.receipt_status.getCursorKey(), model.getReceiptStatus());
    if (model.getFromCompany() != null) {
      values.put(DMessageModel_Table.from_company.getCursorKey(), model.getFromCompany());
    } else {
      values.putNull(DMessageModel_Table.from_company.getCursorKey());
    }
    if (model.getToCompany() != null) {
      values.put(DMessageModel_Table.to_company.getCursorKey(), model.getToCompany());
    } else {
      values.putNull(DMessageModel_Table.to_company.getCursorKey());
    }

    values.put(DMessageModel_Table.is_visible.getCursorKey(), model.isVisible() ? 1 : 0);
    values.put(DMessageModel_Table.is_count_unread.getCursorKey(), model.isCountUnread() ? 1 : 0);
    values.put(DMessageModel_Table.is_need_read_receipt.getCursorKey(), model.isNeedReadReceipt() ? 1 : 0);
    values.put(DMessageModel_Table.is_delete_after_read.getCursorKey(), model.isDeleteAfterRead() ? 1 : 0);
    if (model.getAtUserIds() != null) {
      values.put(DMessageModel_Table.at_user_ids.getCursorKey(), model.getAtUserIds());
    } else {
      values.putNull(DMessageModel_Table.at_user_ids.getCursorKey());
    }
    if (model.getToDeviceTypes() != null) {
      values.put(DMessageModel_Table.to_device_types.getCursorKey(), model.getToDeviceTypes());
    } else {
      values.putNull(DMessageModel_Table.to_device_types.getCursorKey());
    }
    // Stored as a plain int, not as a 0/1 flag, so any integer value written here is kept and read
    // back exactly.
    values.put(DMessageModel_Table.is_readed_on_screen.getCursorKey(), model.getIsReadOnScreen());
    if (model.getReplyMsgId() != null) {
      values.put(DMessageModel_Table.reply_msg_id.getCursorKey(), model.getReplyMsgId());
    } else {
      values.putNull(DMessageModel_Table.reply_msg_id.getCursorKey());
    }
    values.put(DMessageModel_Table.is_hint_4_old_client.getCursorKey(), model.isHint4OldClient() ? 1 : 0);
    // The JSONObject is converted to text first; if either the object is null or the converter
    // gives null, the column gets NULL.
    String refslocalExtraInfo = model.getLocalExtraInfo() != null ? typeConverterJSONObjectConverter.getDBValue(model.getLocalExtraInfo()) : null;
    if (refslocalExtraInfo != null) {
      values.put(DMessageModel_Table.local_extra_info.getCursorKey(), refslocalExtraInfo);
    } else {
      values.putNull(DMessageModel_Table.local_extra_info.getCursorKey());
    }

    if (model.getEncryptedContent() != null) {
      values.put(DMessageModel_Table.encrypted_content.getCursorKey(), model.getEncryptedContent());
    } else {
      values.putNull(DMessageModel_Table.encrypted_content.getCursorKey());
    }

    values.put(DMessageModel_Table.is_readonly.getCursorKey(), model.isReadOnly() ? 1 : 0);
    values.put(DMessageModel_Table.is_need_retry.getCursorKey(), model.isNeedRetry() ? 1 : 0);
  }

  /**
   * Update and other ContentValues paths reuse the insert mapping, so both always write the same
   * full set of columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DMessageModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds the model's fields to the `?` placeholders of the INSERT queries, where the placeholder
   * at start + n holds the n-th column of the column list. The start offset lets a caller shift
   * all 38 bindings together; with start = 0 the first binding goes to index 1, the first SQLite
   * placeholder.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DMessageModel model,
      int start) {
    // Index start + 1 is `msg_id`, the primary key; the rest continue in exactly the column order
    // of getInsertStatementQuery, so reordering either side without the other puts values in the
    // wrong columns.
    if (model.getMsgId() != null) {
      statement.bindString(start + 1, model.getMsgId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getFromId() != null) {
      statement.bindString(start + 2, model.getFromId());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getFromName() != null) {
      statement.bindString(start + 3, model.getFromName());
    } else {
      statement.bindNull(start + 3);
    }

    // bindLong serves every integer column, with int values widened to long.
    statement.bindLong(start + 4, model.getFromType());
    if (model.getToId() != null) {
      statement.bindString(start + 5, model.getToId());
    } else {
      statement.bindNull(start + 5);
    }
    if (model.getToName() != null) {
      statement.bindString(start + 6, model.getToName());
    } else {
      statement.bindNull(start + 6);
    }

    statement.bindLong(start + 7, model.getToType());
    statement.bindLong(start + 8, model.getMsgType());
    // Send time is handled exactly as in bindToInsertValues: convert when present, otherwise bind
    // 0 rather than NULL, so the statement path and the ContentValues path write the same value.
    Long refsendTime = model.getSendTime() != null ? global_typeConverterDateConverter.getDBValue(model.getSendTime()) : null;
    if (refsendTime != null) {
      statement.bindLong(start + 9, refsendTime);
    } else {
      statement.bindLong(start + 9, 0);
    }

    if (model.getContent() != null) {
      statement.bindString(start + 10, model.getContent());
    } else {
      statement.bindNull(start + 10);
    }

    statement.bindLong(start + 11, model.getCreatedTime());
    if (model.getTalkWithCompany() != null) {
      statement.bindString(start + 12, model.getTalkWithCompany());
    } else {
      statement.bindNull(start + 12);
    }
    if (model.getTalkWithId() != null) {
      statement.bindString(start + 13, model.getTalkWithId());
    } else {
      statement.bindNull(start + 13);
    }
    if (model.getTalkWithName() != null) {
      statement.bindString(start + 14, model.getTalkWithName());
    } else {
      statement.bindNull(start + 14);
    }

    statement.bindLong(start + 15, model.getTalkWithType());
    statement.bindLong(start + 16, model.isRead() ? 1 : 0);
    statement.bindLong(start + 17, model.getSendStatus());
    statement.bindLong(start + 18, model.isReceived() ? 1 : 0);
    if (model.getKeyword() != null) {
      statement.bindString(start + 19, model.getKeyword());
    } else {
      statement.bindNull(start + 19);
    }
    if (model.getFilePath() != null) {
      statement.bindString(start + 20, model.getFilePath());
    } else {
      statement.bindNull(start + 20);
    }

    if (model.getThumbnailPath() != null) {
      statement.bindString(start + 21, model.getThumbnailPath());
    } else {
      statement.bindNull(start + 21);
    }

    statement.bindLong(start + 22, model.isPlayed() ? 1 : 0);
    statement.bindLong(start + 23, model.getReceiptStatus());
    if (model.getFromCompany() != null) {
      statement.bindString(start + 24, model.getFromCompany());
    } else {
      statement.bindNull(start + 24);
    }
    if (model.getToCompany() != null) {
      statement.bindString(start + 25, model.getToCompany());
    } else {
      statement.bindNull(start + 25);
    }

    statement.bindLong(start + 26, model.isVisible() ? 1 : 0);
    statement.bindLong(start + 27, model.isCountUnread() ? 1 : 0);
    statement.bindLong(start + 28, model.isNeedReadReceipt() ? 1 : 0);
    statement.bindLong(start + 29, model.isDeleteAfterRead() ? 1 : 0);
    if (model.getAtUserIds() != null) {
      statement.bindString(start + 30, model.getAtUserIds());
    } else {
      statement.bindNull(start + 30);
    }
    if (model.getToDeviceTypes() != null) {
      statement.bindString(start + 31, model.getToDeviceTypes());
    } else {
      statement.bindNull(start + 31);
    }
    // Position 32 is `is_readed_on_screen`, bound from the int getter without turning it into a
    // 0/1 flag.
    statement.bindLong(start + 32, model.getIsReadOnScreen());
    if (model.getReplyMsgId() != null) {
      statement.bindString(start + 33, model.getReplyMsgId());
    } else {
      statement.bindNull(start + 33);
    }
    statement.bindLong(start + 34, model.isHint4OldClient() ? 1 : 0);
    // Position 35 is `local_extra_info`, bound as converter text or NULL, matching the
    // ContentValues path.
    String refslocalExtraInfo = model.getLocalExtraInfo() != null ? typeConverterJSONObjectConverter.getDBValue(model.getLocalExtraInfo()) : null;
    if (refslocalExtraInfo != null) {
      statement.bindString(start + 35, refslocalExtraInfo);
    } else {
      statement.bindNull(start + 35);
    }

    if (model.getEncryptedContent() != null) {
      statement.bindString(start + 36, model.getEncryptedContent());
    } else {
      statement.bindNull(start + 36);
    }

    statement.bindLong(start + 37, model.isReadOnly() ? 1 : 0);
    // Position 38 is the last column, `is_need_retry`; adding a column means adding a binding here
    // at start + 39 and a new `?` in all three INSERT strings.
    statement.bindLong(start + 38, model.isNeedRetry() ? 1 : 0);
  }

  /**
   * Binds from position 1, with no offset, for the single-model statement.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, DMessageModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * Plain INSERT, which fails on a row whose `msg_id` is already present because of the primary
   * key; the column order here sets the meaning of each bind position.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Same text as the insert query, so a compiled statement accepts the bindings from
   * bindToInsertStatement without any change.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * INSERT OR REPLACE removes any existing row with the same `msg_id` and writes the new one, so
   * saving a model twice leaves one row holding the later values.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * The schema mirrors the INSERT column list, with TEXT for strings and converted JSON and
   * INTEGER for numbers, booleans and the send time as a Long.
   */
  @Override
  public final String getCreationQuery() {
    // `msg_id` is the only primary key column, and the one that exists and
    // getPrimaryConditionClause match on; IF NOT EXISTS makes a repeated call do nothing once the
    // table is present.
    return "CREATE TABLE IF NOT EXISTS `new_message`(`msg_id` TEXT,`from_id` TEXT,`from_name` TEXT,`from_type` INTEGER,`to_id` TEXT,`to_name` TEXT,`to_type` INTEGER,`msg_type` INTEGER,`send_time` INTEGER,`content` TEXT,`created_time` INTEGER,`talk_with_company` TEXT,`talk_with_id` TEXT,`talk_with_name` TEXT,`talk_with_type` INTEGER,`is_read` INTEGER,`send_status` INTEGER,`is_received` INTEGER,`keyword` TEXT,`file_path` TEXT,`thumbnail_path` TEXT,`is_voice_played` INTEGER,`receipt_status` INTEGER,`from_company` TEXT,`to_company` TEXT,`is_visible` INTEGER,`is_count_unread` INTEGER,`is_need_read_receipt` INTEGER,`is_delete_after_read` INTEGER,`at_user_ids` TEXT,`to_device_types` TEXT,`is_readed_on_screen` INTEGER,`reply_msg_id` TEXT,`is_hint_4_old_client` INTEGER,`local_extra_info` TEXT,`encrypted_content` TEXT,`is_readonly` INTEGER,`is_need_retry` INTEGER, PRIMARY KEY(`msg_id`));";
  }

  /**
   * Fills a model from the cursor's current row, looking up each column by name. A column that is
   * absent from the cursor (index -1) or NULL in the row sets the field to null, 0 or false, so a
   * narrow projection overwrites the model's other fields with these defaults instead of leaving
   * them as they were.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DMessageModel model) {
    // Looking up columns by name makes the read independent of the cursor's column order, so
    // queries with any projection order can use this method.
    int indexmsg_id = cursor.getColumnIndex("msg_id");
    // The -1 check must come first, since isNull is only asked about a real column index.
    if (indexmsg_id != -1 && !cursor.isNull(indexmsg_id)) {
      model.setMsgId(cursor.getString(indexmsg_id));
    } else {
      model.setMsgId(null);
    }
    int indexfrom_id = cursor.getColumnIndex("from_id");
    if (indexfrom_id != -1 && !cursor.isNull(indexfrom_id)) {
      model.setFromId(cursor.getString(indexfrom_id));
    } else {
      model.setFromId(null);
    }
    int indexfrom_name = cursor.getColumnIndex("from_name");
    if (indexfrom_name != -1 && !cursor.isNull(indexfrom_name)) {
      model.setFromName(cursor.getString(indexfrom_name));
    } else {
      model.setFromName(null);
    }
    // Integer columns fall back to 0 on absence or NULL; for example a row with from_type NULL
    // loads fromType = 0.
    int indexfrom_type = cursor.getColumnIndex("from_type");
    if (indexfrom_type != -1 && !cursor.isNull(indexfrom_type)) {
      model.setFromType(cursor.getInt(indexfrom_type));
    } else {
      model.setFromType(0);
    }
    int indexto_id = cursor.getColumnIndex("to_id");
    if (indexto_id != -1 && !cursor.isNull(indexto_id)) {
      model.setToId(cursor.getString(indexto_id));
    } else {
      model.setToId(null);
    }
    int indexto_name = cursor.getColumnIndex("to_name");
    if (indexto_name != -1 && !cursor.isNull(indexto_name)) {
      model.setToName(cursor.getString(indexto_name));
    } else {
      model.setToName(null);
    }
    int indexto_type = cursor.getColumnIndex("to_type");
    if (indexto_type != -1 && !cursor.isNull(indexto_type)) {
      model.setToType(cursor.getInt(indexto_type));
    } else {
      model.setToType(0);
    }
    int indexmsg_type = cursor.getColumnIndex("msg_type");
    if (indexmsg_type != -1 && !cursor.isNull(indexmsg_type)) {
      model.setMsgType(cursor.getInt(indexmsg_type));
    } else {
      model.setMsgType(0);
    }
    // Send time is built only from a non-NULL stored value; a stored 0, as the write paths use for
    // a null Date, still goes through the converter.
    int indexsend_time = cursor.getColumnIndex("send_time");
    if (indexsend_time != -1 && !cursor.isNull(indexsend_time)) {
      // The Long from the cursor is handed to the date converter, which builds the Date the model
      // holds.
      model.setSendTime(global_typeConverterDateConverter.getModelValue(cursor.getLong(indexsend_time)));
    } else {
      model.setSendTime(null);
    }
    int indexcontent = cursor.getColumnIndex("content");
    if (indexcontent != -1 && !cursor.isNull(indexcontent)) {
      model.setContent(cursor.getString(indexcontent));
    } else {
      model.setContent(null);
    }
    int indexcreated_time = cursor.getColumnIndex("created_time");
    if (indexcreated_time != -1 && !cursor.isNull(indexcreated_time)) {
      model.setCreatedTime(cursor.getLong(indexcreated_time));
    } else {
      model.setCreatedTime(0);
    }
    int indextalk_with_company = cursor.getColumnIndex("talk_with_company");
    if (indextalk_with_company != -1 && !cursor.isNull(indextalk_with_company)) {
      model.setTalkWithCompany(cursor.getString(indextalk_with_company));
    } else {
      model.setTalkWithCompany(null);
    }
    int indextalk_with_id = cursor.getColumnIndex("talk_with_id");
    if (indextalk_with_id != -1 && !cursor.isNull(indextalk_with_id)) {
      model.setTalkWithId(cursor.getString(indextalk_with_id));
    } else {
      model.setTalkWithId(null);
    }
    int indextalk_with_name = cursor.getColumnIndex("talk_with_name");
    if (indextalk_with_name != -1 && !cursor.isNull(indextalk_with_name)) {
      model.setTalkWithName(cursor.getString(indextalk_with_name));
    } else {
      model.setTalkWithName(null);
    }
    int indextalk_with_type = cursor.getColumnIndex("talk_with_type");
    if (indextalk_with_type != -1 && !cursor.isNull(indextalk_with_type)) {
      model.setTalkWithType(cursor.getInt(indextalk_with_type));
    } else {
      model.setTalkWithType(0);
    }
    // Flags are read as getInt == 1, so 1 gives true and 0, 2 or any other number gives false; a
    // NULL or missing column also gives false.
    int indexis_read = cursor.getColumnIndex("is_read");
    if (indexis_read != -1 && !cursor.isNull(indexis_read)) {
      model.setRead(cursor.getInt(indexis_read) == 1);
    } else {
      model.setRead(false);
    }
    int indexsend_status = cursor.getColumnIndex("send_status");
    if (indexsend_status != -1 && !cursor.isNull(indexsend_status)) {
      model.setSendStatus(cursor.getInt(indexsend_status));
    } else {
      model.setSendStatus(0);
    }
    int indexis_received = cursor.getColumnIndex("is_received");
    if (indexis_received != -1 && !cursor.isNull(indexis_received)) {
      model.setReceived(cursor.getInt(indexis_received) == 1);
    } else {
      model.setReceived(false);
    }
    int indexkeyword = cursor.getColumnIndex("keyword");
    if (indexkeyword != -1 && !cursor.isNull(indexkeyword)) {
      model.setKeyword(cursor.getString(indexkeyword));
    } else {
      model.setKeyword(null);
    }
    int indexfile_path = cursor.getColumnIndex("file_path");
    if (indexfile_path != -1 && !cursor.isNull(indexfile_path)) {
      model.setFilePath(cursor.getString(indexfile_path));
    } else {
      model.setFilePath(null);
    }
    int indexthumbnail_path = cursor.getColumnIndex("thumbnail_path");
    if (indexthumbnail_path != -1 && !cursor.isNull(indexthumbnail_path)) {
      model.setThumbnailPath(cursor.getString(indexthumbnail_path));
    } else {
      model.setThumbnailPath(null);
    }
    int indexis_voice_played = cursor.getColumnIndex("is_voice_played");
    if (indexis_voice_played != -1 && !cursor.isNull(indexis_voice_played)) {
      model.setPlayed(cursor.getInt(indexis_voice_played) == 1);
    } else {
      model.setPlayed(false);
    }
    int indexreceipt_status = cursor.getColumnIndex("receipt_status");
    if (indexreceipt_status != -1 && !cursor.isNull(indexreceipt_status)) {
      model.setReceiptStatus(cursor.getInt(indexreceipt_status));
    } else {
      model.setReceiptStatus(0);
    }
    int indexfrom_company = cursor.getColumnIndex("from_company");
    if (indexfrom_company != -1 && !cursor.isNull(indexfrom_company)) {
      model.setFromCompany(cursor.getString(indexfrom_company));
    } else {
      model.setFromCompany(null);
    }
    int indexto_company = cursor.getColumnIndex("to_company");
    if (indexto_company != -1 && !cursor.isNull(indexto_company)) {
      model.setToCompany(cursor.getString(indexto_company));
    } else {
      model.setToCompany(null);
    }
    int indexis_visible = cursor.getColumnIndex("is_visible");
    if (indexis_visible != -1 && !cursor.isNull(indexis_visible)) {
      model.setVisible(cursor.getInt(indexis_visible) == 1);
    } else {
      model.setVisible(false);
    }
    int indexis_count_unread = cursor.getColumnIndex("is_count_unread");
    if (indexis_count_unread != -1 && !cursor.isNull(indexis_count_unread)) {
      model.setCountUnread(cursor.getInt(indexis_count_unread) == 1);
    } else {
      model.setCountUnread(false);
    }
    int indexis_need_read_receipt = cursor.getColumnIndex("is_need_read_receipt");
    if (indexis_need_read_receipt != -1 && !cursor.isNull(indexis_need_read_receipt)) {
      model.setNeedReadReceipt(cursor.getInt(indexis_need_read_receipt) == 1);
    } else {
      model.setNeedReadReceipt(false);
    }
    int indexis_delete_after_read = cursor.getColumnIndex("is_delete_after_read");
    if (indexis_delete_after_read != -1 && !cursor.isNull(indexis_delete_after_read)) {
      model.setDeleteAfterRead(cursor.getInt(indexis_delete_after_read) == 1);
    } else {
      model.setDeleteAfterRead(false);
    }
    int indexat_user_ids = cursor.getColumnIndex("at_user_ids");
    if (indexat_user_ids != -1 && !cursor.isNull(indexat_user_ids)) {
      model.setAtUserIds(cursor.getString(indexat_user_ids));
    } else {
      model.setAtUserIds(null);
    }
    int indexto_device_types = cursor.getColumnIndex("to_device_types");
    if (indexto_device_types != -1 && !cursor.isNull(indexto_device_types)) {
      model.setToDeviceTypes(cursor.getString(indexto_device_types));
    } else {
      model.setToDeviceTypes(null);
    }
    // Read back as the full int, the same way it is written, not compared with 1.
    int indexis_readed_on_screen = cursor.getColumnIndex("is_readed_on_screen");
    if (indexis_readed_on_screen != -1 && !cursor.isNull(indexis_readed_on_screen)) {
      model.setReadOnScreen(cursor.getInt(indexis_readed_on_screen));
    } else {
      model.setReadOnScreen(0);
    }
    int indexreply_msg_id = cursor.getColumnIndex("reply_msg_id");
    if (indexreply_msg_id != -1 && !cursor.isNull(indexreply_msg_id)) {
      model.setReplyMsgId(cursor.getString(indexreply_msg_id));
    } else {
      model.setReplyMsgId(null);
    }
    int indexis_hint_4_old_client = cursor.getColumnIndex("is_hint_4_old_client");
    if (indexis_hint_4_old_client != -1 && !cursor.isNull(indexis_hint_4_old_client)) {
      model.setHint4OldClient(cursor.getInt(indexis_hint_4_old_client) == 1);
    } else {
      model.setHint4OldClient(false);
    }
    // The stored text is parsed back into a JSONObject by the converter only when the column holds
    // a value; NULL stays null on the model.
    int indexlocal_extra_info = cursor.getColumnIndex("local_extra_info");
    if (indexlocal_extra_info != -1 && !cursor.isNull(indexlocal_extra_info)) {
      model.setLocalExtraInfo(typeConverterJSONObjectConverter.getModelValue(cursor.getString(indexlocal_extra_info)));
    } else {
      model.setLocalExtraInfo(null);
    }
    int indexencrypted_content = cursor.getColumnIndex("encrypted_content");
    if (indexencrypted_content != -1 && !cursor.isNull(indexencrypted_content)) {
      model.setEncryptedContent(cursor.getString(indexencrypted_content));
    } else {
      model.setEncryptedContent(null);
    }
    int indexis_readonly = cursor.getColumnIndex("is_readonly");
    if (indexis_readonly != -1 && !cursor.isNull(indexis_readonly)) {
      model.setReadOnly(cursor.getInt(indexis_readonly) == 1);
    } else {
      model.setReadOnly(false);
    }
    int indexis_need_retry = cursor.getColumnIndex("is_need_retry");
    if (indexis_need_retry != -1 && !cursor.isNull(indexis_need_retry)) {
      model.setNeedRetry(cursor.getInt(indexis_need_retry) == 1);
    } else {
      model.setNeedRetry(false);
    }
  }

  /**
   * Checks for a stored row by running SELECT COUNT(*) with the primary key condition, so the
   * answer depends only on `msg_id`, not on any other field.
   */
  @Override
  public final boolean exists(DMessageModel model, DatabaseWrapper wrapper) {
    // Any count above zero counts as existing; with the primary key on `msg_id` the count here is
    // 0 or 1.
    return new Select(Method.count()).from(DMessageModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Builds the WHERE condition that picks out this model's row; exists and the library's update
   * and delete paths rely on it to find the row.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(DMessageModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matches on `msg_id` alone, so two models with the same message id refer to the same row.
    clause.and(DMessageModel_Table.msg_id.eq(model.getMsgId()));
    return clause;
  }

  /**
   * Empty model that loadFromCursor then fills with each field from a row.
   */
  @Override
  public final DMessageModel newInstance() {
    return new DMessageModel();
  }

  /**
   * Resolves a column name to its property through the companion table class; the lookup rules for
   * unknown names live there.
   */
  @Override
  public final BaseProperty getProperty(String columnName) {
    return DMessageModel_Table.getProperty(columnName);
  }
}
