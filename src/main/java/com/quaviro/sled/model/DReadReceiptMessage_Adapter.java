/*
 * Maps the read-receipt model to the ReadReceiptMessage SQLite table for DBFlow. It supplies the
 * table schema and insert SQL, copies a model's six fields into ContentValues or positional
 * statement parameters on writes, and fills a model from a cursor row on reads. A row is
 * identified by its msgId and userId pair. Both Date fields pass through the DateConverter taken
 * from the database holder at construction and are stored in INTEGER columns. The insert SQL and
 * the statement binding share one column order, so a change to one needs the same change to the
 * other.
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

public final class DReadReceiptMessage_Adapter extends ModelAdapter<DReadReceiptMessage> {
  /**
   * Used by every bind and load method to convert each Date to the long stored in the INTEGER
   * columns, and back again.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DReadReceiptMessage_Adapter(DatabaseHolder holder) {
    // Looked up once from the holder's registered converters; the cast expects the converter
    // registered for Date to be a DateConverter.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DReadReceiptMessage> getModelClass() {
    return DReadReceiptMessage.class;
  }

  @Override
  public final String getTableName() {
    return "`ReadReceiptMessage`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DReadReceiptMessage_Table.getAllColumnProperties();
  }

  /**
   * Null strings and dates are written as explicit NULLs rather than left out, so every column
   * gets a key in the values.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DReadReceiptMessage model) {

    if (model.getMsgId() != null) {
      values.put(DReadReceiptMessage_Table.msgId.getCursorKey(), model.getMsgId());
    } else {
      values.putNull(DReadReceiptMessage_Table.msgId.getCursorKey());
    }

    if (model.getUserId() != null) {
      values.put(DReadReceiptMessage_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull(DReadReceiptMessage_Table.userId.getCursorKey());
    }

    if (model.getUserName() != null) {
      values.put(DReadReceiptMessage_Table.userName.getCursorKey(), model.getUserName());
    } else {
      values.putNull(DReadReceiptMessage_Table.userName.getCursorKey());
    }

    // The boolean is stored as 1 or 0 in the INTEGER column.
    values.put(DReadReceiptMessage_Table.isReaded.getCursorKey(), model.isReaded() ? 1 : 0);
    // A null Date is never passed to the converter; it stays null here and becomes a column NULL
    // below.
    Long refreadTime;
    if (model.getReadTime() != null) {
      refreadTime = global_typeConverterDateConverter.getDBValue(model.getReadTime());
    } else {
      refreadTime = null;
    }
    if (refreadTime != null) {
      values.put(DReadReceiptMessage_Table.readTime.getCursorKey(), refreadTime);
    } else {
      values.putNull(DReadReceiptMessage_Table.readTime.getCursorKey());
    }

    Long refcreateTime;
    if (model.getCreateTime() != null) {
      refcreateTime = global_typeConverterDateConverter.getDBValue(model.getCreateTime());
    } else {
      refcreateTime = null;
    }
    if (refcreateTime != null) {
      values.put(DReadReceiptMessage_Table.createTime.getCursorKey(), refcreateTime);
    } else {
      values.putNull(DReadReceiptMessage_Table.createTime.getCursorKey());
    }

  }

  /**
   * Updates write the same full set of columns as inserts.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DReadReceiptMessage model) {
    bindToInsertValues(values, model);
  }

  /**
   * Parameter positions are offset by start and count from 1, in the column order of the insert
   * SQL. With start 0, msgId binds to 1 and createTime to 6.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DReadReceiptMessage model, int start) {

    if (model.getMsgId() != null) {
      statement.bindString(start + 1, model.getMsgId());
    } else {
      statement.bindNull(start + 1);
    }

    if (model.getUserId() != null) {
      statement.bindString(start + 2, model.getUserId());
    } else {
      statement.bindNull(start + 2);
    }

    if (model.getUserName() != null) {
      statement.bindString(start + 3, model.getUserName());
    } else {
      statement.bindNull(start + 3);
    }

    statement.bindLong(start + 4, model.isReaded() ? 1 : 0);
    Long refreadTime;
    if (model.getReadTime() != null) {
      refreadTime = global_typeConverterDateConverter.getDBValue(model.getReadTime());
    } else {
      refreadTime = null;
    }
    if (refreadTime != null) {
      statement.bindLong(start + 5, refreadTime);
    } else {
      statement.bindNull(start + 5);
    }

    Long refcreateTime;
    if (model.getCreateTime() != null) {
      refcreateTime = global_typeConverterDateConverter.getDBValue(model.getCreateTime());
    } else {
      refcreateTime = null;
    }
    if (refcreateTime != null) {
      statement.bindLong(start + 6, refcreateTime);
    } else {
      statement.bindNull(start + 6);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DReadReceiptMessage model) {
    // Offset 0 puts the six values on parameters 1 to 6.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`readTime`,`createTime`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`readTime`,`createTime`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Because msgId and userId form the primary key, this statement replaces an existing receipt for
   * the same message and user instead of failing.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`readTime`,`createTime`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // getSingle and getPrimaryConditionClause rely on the composite primary key on msgId and
    // userId to address a single row.
    return "CREATE TABLE IF NOT EXISTS `ReadReceiptMessage`(`msgId` TEXT,`userId` TEXT,`userName` TEXT,`isReaded` INTEGER,`readTime` INTEGER,`createTime` INTEGER, PRIMARY KEY(`msgId`,`userId`));";
  }

  /**
   * Columns are found by name, so the cursor may hold only some of them. A missing column (index
   * -1) or a SQL NULL sets the field to null, or to false for isReaded.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DReadReceiptMessage model) {
    int index_msgId = cursor.getColumnIndex("msgId");
    if (index_msgId != -1 && !cursor.isNull(index_msgId)) {
      model.setMsgId(cursor.getString(index_msgId));
    } else {
      model.setMsgId(null);
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.setUserId(cursor.getString(index_userId));
    } else {
      model.setUserId(null);
    }
    int index_userName = cursor.getColumnIndex("userName");
    if (index_userName != -1 && !cursor.isNull(index_userName)) {
      model.setUserName(cursor.getString(index_userName));
    } else {
      model.setUserName(null);
    }
    int index_isReaded = cursor.getColumnIndex("isReaded");
    if (index_isReaded != -1 && !cursor.isNull(index_isReaded)) {
      // Only a stored 1 counts as read; any other number reads back as false.
      model.setReaded(cursor.getInt(index_isReaded) == 1);
    } else {
      model.setReaded(false);
    }
    int index_readTime = cursor.getColumnIndex("readTime");
    if (index_readTime != -1 && !cursor.isNull(index_readTime)) {
      model.setReadTime(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_readTime)));
    } else {
      model.setReadTime(null);
    }
    int index_createTime = cursor.getColumnIndex("createTime");
    if (index_createTime != -1 && !cursor.isNull(index_createTime)) {
      model.setCreateTime(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createTime)));
    } else {
      model.setCreateTime(null);
    }
  }

  /**
   * True when a row with the model's msgId and userId already exists, counted through the given
   * database wrapper.
   */
  @Override
  public final boolean exists(DReadReceiptMessage model, DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DReadReceiptMessage.class)
    .where(getPrimaryConditionClause(model))
    .count(wrapper) > 0;
  }

  /**
   * Both key columns are ANDed together, matching the table's composite primary key.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(DReadReceiptMessage model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DReadReceiptMessage_Table.msgId.eq(model.getMsgId()));
    clause.and(DReadReceiptMessage_Table.userId.eq(model.getUserId()));
    return clause;
  }

  @Override
  public final DReadReceiptMessage newInstance() {
    return new DReadReceiptMessage();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return DReadReceiptMessage_Table.getProperty(columnName);
  }
}
