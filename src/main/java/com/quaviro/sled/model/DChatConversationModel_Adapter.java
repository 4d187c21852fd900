/*
 * Maps DChatConversationModel to and from the `ChatConversation` SQLite table for DBFlow. Writes
 * go through bindToInsertValues, which fills ContentValues by column name, or
 * bindToInsertStatement, which binds positional ? slots. Both cover the same twelve columns in the
 * order of the insert query strings. Reads go through loadFromCursor, which finds each column by
 * name. The three Date fields pass through one DateConverter fetched at construction and are
 * stored as longs. A row is identified by talkWithId alone, which getPrimaryConditionClause and
 * exists both rely on.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public final class DChatConversationModel_Adapter extends ModelAdapter<DChatConversationModel> {

  /**
   * Shared by topTime, draftTime and lastReadTime in every bind and load method. The constructor
   * casts whatever converter the holder has registered for Date, so that registration must be a
   * DateConverter.
   */
  private final DateConverter typeConverterDateConverter;

  public DChatConversationModel_Adapter(DatabaseHolder holder) {
    typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DChatConversationModel> getModelClass() {
    return DChatConversationModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ChatConversation`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DChatConversationModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DChatConversationModel model) {
    if (model.getTalkWithId() != null) {
      values.put(DChatConversationModel_Table.talkWithId.getCursorKey(), model.getTalkWithId());
    } else {
      values.putNull(DChatConversationModel_Table.talkWithId.getCursorKey());
    }
    // The converter runs only for a non-null Date, and the column still gets NULL if the converter
    // itself returns null.
    Long refoptTime = model.getTopTime() != null ? typeConverterDateConverter.getDBValue(model.getTopTime()) : null;
    if (refoptTime != null) {
      values.put(DChatConversationModel_Table.topTime.getCursorKey(), refoptTime);
    } else {
      values.putNull(DChatConversationModel_Table.topTime.getCursorKey());
    }

    // Booleans are stored as 1 or 0, and loadFromCursor treats only 1 as true.
    values.put(DChatConversationModel_Table.isNoNotify.getCursorKey(), model.isNoNotify() ? 1 : 0);
    if (model.getDraft() != null) {
      values.put(DChatConversationModel_Table.draft.getCursorKey(), model.getDraft());
    } else {
      values.putNull(DChatConversationModel_Table.draft.getCursorKey());
    }
    Long refdraftTime = model.getDraftTime() != null ? typeConverterDateConverter.getDBValue(model.getDraftTime()) : null;
    if (refdraftTime != null) {
      values.put(DChatConversationModel_Table.draftTime.getCursorKey(), refdraftTime);
    } else {
      values.putNull(DChatConversationModel_Table.draftTime.getCursorKey());
    }

    // unreadCount is a primitive int, so this column always gets a number and never NULL.
    values.put(DChatConversationModel_Table.unreadCount.getCursorKey(), model.getUnreadCount());
    if (model.getMsgId() != null) {
      values.put(DChatConversationModel_Table.msgId.getCursorKey(), model.getMsgId());
    } else {
      values.putNull(DChatConversationModel_Table.msgId.getCursorKey());
    }
    if (model.getTag() != null) {
      values.put(DChatConversationModel_Table.tag.getCursorKey(), model.getTag());
    } else {
      values.putNull(DChatConversationModel_Table.tag.getCursorKey());
    }
    Long reflastReadTime = model.getLastReadTime() != null ? typeConverterDateConverter.getDBValue(model.getLastReadTime()) : null;
    if (reflastReadTime != null) {
      values.put(DChatConversationModel_Table.lastReadTime.getCursorKey(), reflastReadTime);
    } else {
      values.putNull(DChatConversationModel_Table.lastReadTime.getCursorKey());
    }
    if (model.getCategoryId() != null) {
      values.put(DChatConversationModel_Table.categoryId.getCursorKey(), model.getCategoryId());
    } else {
      values.putNull(DChatConversationModel_Table.categoryId.getCursorKey());
    }

    values.put(DChatConversationModel_Table.isForcedTop.getCursorKey(), model.isForcedTop() ? 1 : 0);
    values.put(DChatConversationModel_Table.isDelete.getCursorKey(), model.isDelete() ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DChatConversationModel model) {
    // Insert and update share one set of values, so an update rewrites all twelve columns, the
    // talkWithId key included.
    bindToInsertValues(values, model);
  }

  /**
   * The slots run from start + 1 to start + 12 because statement indexes are 1-based and follow
   * the column order of the insert queries. With start 0, talkWithId goes to slot 1 and isDelete
   * to slot 12. Reordering a column here requires the same change in every query string below.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DChatConversationModel model,
      int start) {
    if (model.getTalkWithId() != null) {
      statement.bindString(start + 1, model.getTalkWithId());
    } else {
      statement.bindNull(start + 1);
    }
    Long refoptTime = model.getTopTime() != null ? typeConverterDateConverter.getDBValue(model.getTopTime()) : null;
    if (refoptTime != null) {
      statement.bindLong(start + 2, refoptTime);
    } else {
      statement.bindNull(start + 2);
    }
    statement.bindLong(start + 3, model.isNoNotify() ? 1 : 0);
    if (model.getDraft() != null) {
      statement.bindString(start + 4, model.getDraft());
    } else {
      statement.bindNull(start + 4);
    }
    Long refdraftTime = model.getDraftTime() != null ? typeConverterDateConverter.getDBValue(model.getDraftTime()) : null;
    if (refdraftTime != null) {
      statement.bindLong(start + 5, refdraftTime);
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6, model.getUnreadCount());
    if (model.getMsgId() != null) {
      statement.bindString(start + 7, model.getMsgId());
    } else {
      statement.bindNull(start + 7);
    }
    if (model.getTag() != null) {
      statement.bindString(start + 8, model.getTag());
    } else {
      statement.bindNull(start + 8);
    }
    Long reflastReadTime = model.getLastReadTime() != null ? typeConverterDateConverter.getDBValue(model.getLastReadTime()) : null;
    if (reflastReadTime != null) {
      statement.bindLong(start + 9, reflastReadTime);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.getCategoryId() != null) {
      statement.bindString(start + 10, model.getCategoryId());
    } else {
      statement.bindNull(start + 10);
    }
    statement.bindLong(start + 11, model.isForcedTop() ? 1 : 0);
    statement.bindLong(start + 12, model.isDelete() ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DChatConversationModel model) {
    // Offset 0 places the twelve values in slots 1 to 12, which is the whole parameter list of the
    // insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The column order here fixes the slot numbers that bindToInsertStatement uses.
    return "INSERT INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because talkWithId is the primary key, this form overwrites an existing conversation with
    // the same talkWithId instead of failing on the conflict.
    return "INSERT OR REPLACE INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Dates are stored as INTEGER longs from the converter, and booleans as INTEGER 1 or 0.
    // talkWithId is the only key column.
    return "CREATE TABLE IF NOT EXISTS `ChatConversation`(`talkWithId` TEXT,`topTime` INTEGER,`isNoNotify` INTEGER,`draft` TEXT,`draftTime` INTEGER,`unreadCount` INTEGER,`msgId` TEXT,`tag` TEXT,`lastReadTime` INTEGER,`categoryId` TEXT,`isForcedTop` INTEGER,`isDelete` INTEGER, PRIMARY KEY(`talkWithId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DChatConversationModel model) {
    // Columns are found by name, so a cursor holding only some columns still loads. A missing
    // column (index -1) or SQL NULL resets the field to null, false or 0. Every field is therefore
    // overwritten, and a reused model keeps nothing from an earlier row.
    int indextalkWithId = cursor.getColumnIndex("talkWithId");
    if(indextalkWithId != -1 && !cursor.isNull(indextalkWithId)) {
      model.setTalkWithId(cursor.getString(indextalkWithId));
    } else {
      model.setTalkWithId(null);
    }
    int indextopTime = cursor.getColumnIndex("topTime");
    if(indextopTime != -1 && !cursor.isNull(indextopTime)) {
      model.setTopTime(typeConverterDateConverter.getModelValue(cursor.getLong(indextopTime)));
    } else {
      model.setTopTime(null);
    }
    int indexisNoNotify = cursor.getColumnIndex("isNoNotify");
    if(indexisNoNotify != -1 && !cursor.isNull(indexisNoNotify)) {
      // Only a stored 1 reads as true, so a stray value such as 2 loads as false.
      model.setNoNotify(cursor.getInt(indexisNoNotify) == 1);
    } else {
      model.setNoNotify(false);
    }
    int indexdraft = cursor.getColumnIndex("draft");
    if(indexdraft != -1 && !cursor.isNull(indexdraft)) {
      model.setDraft(cursor.getString(indexdraft));
    } else {
      model.setDraft(null);
    }
    int indexdraftTime = cursor.getColumnIndex("draftTime");
    if(indexdraftTime != -1 && !cursor.isNull(indexdraftTime)) {
      model.setDraftTime(typeConverterDateConverter.getModelValue(cursor.getLong(indexdraftTime)));
    } else {
      model.setDraftTime(null);
    }
    int indexunreadCount = cursor.getColumnIndex("unreadCount");
    if(indexunreadCount != -1 && !cursor.isNull(indexunreadCount)) {
      model.setUnreadCount(cursor.getInt(indexunreadCount));
    } else {
      model.setUnreadCount(0);
    }
    int indexmsgId = cursor.getColumnIndex("msgId");
    if(indexmsgId != -1 && !cursor.isNull(indexmsgId)) {
      model.setMsgId(cursor.getString(indexmsgId));
    } else {
      model.setMsgId(null);
    }
    int indextag = cursor.getColumnIndex("tag");
    if(indextag != -1 && !cursor.isNull(indextag)) {
      model.setTag(cursor.getString(indextag));
    } else {
      model.setTag(null);
    }
    int indexlastReadTime = cursor.getColumnIndex("lastReadTime");
    if(indexlastReadTime != -1 && !cursor.isNull(indexlastReadTime)) {
      model.setLastReadTime(typeConverterDateConverter.getModelValue(cursor.getLong(indexlastReadTime)));
    } else {
      model.setLastReadTime(null);
    }
    int indexcategoryId = cursor.getColumnIndex("categoryId");
    if(indexcategoryId != -1 && !cursor.isNull(indexcategoryId)) {
      model.setCategoryId(cursor.getString(indexcategoryId));
    } else {
      model.setCategoryId(null);
    }
    int indexisForcedTop = cursor.getColumnIndex("isForcedTop");
    if(indexisForcedTop != -1 && !cursor.isNull(indexisForcedTop)) {
      model.setForcedTop(cursor.getInt(indexisForcedTop) == 1);
    } else {
      model.setForcedTop(false);
    }
    int indexisDelete = cursor.getColumnIndex("isDelete");
    if(indexisDelete != -1 && !cursor.isNull(indexisDelete)) {
      model.setDelete(cursor.getInt(indexisDelete) == 1);
    } else {
      model.setDelete(false);
    }
  }

  @Override
  public final boolean exists(DChatConversationModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT over rows that match this model's talkWithId. Any count of one or more means
    // the row exists.
    return new Select(Method.count()).from(DChatConversationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DChatConversationModel model) {
    // The condition uses only talkWithId, so updates, deletes and exists all act on the row with
    // that key, whatever the other fields hold.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DChatConversationModel_Table.talkWithId.eq(model.getTalkWithId()));
    return clause;
  }

  @Override
  public final DChatConversationModel newInstance() {
    return new DChatConversationModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Lookup is delegated to the table class, which throws IllegalArgumentException for a name
    // that is not one of the twelve columns.
    return DChatConversationModel_Table.getProperty(columnName);
  }
}
