/*
 * Maps GLoginRecordModel to the LoginRecord table for DBFlow with five columns. Four text fields
 * are copied as they are, and loginTime is turned from a Date into an INTEGER through the holder's
 * DateConverter, then back again when read. Writes go through ContentValues or through positional
 * statement binding whose order must match the VALUES list of the insert queries. Reads fill a
 * model from a cursor by column name. loginTime is the table's only key, so existence checks and
 * insert-or-replace identify a row by that value alone.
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

public final class GLoginRecordModel_Adapter extends ModelAdapter<GLoginRecordModel> {
  /**
   * One converter serves both the write and read paths, so a Date stored as a long is rebuilt into
   * the same instant.
   */
  private final DateConverter global_typeConverterDateConverter;

  public GLoginRecordModel_Adapter(DatabaseHolder holder) {
    // The cast requires the holder to register a DateConverter for Date; any other converter type
    // fails here with ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<GLoginRecordModel> getModelClass() {
    return GLoginRecordModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LoginRecord`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The array order matches the column order of the insert queries and the statement positions
    // below.
    return GLoginRecordModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, GLoginRecordModel model) {
    // A null field is written as an explicit NULL instead of being left out, so every column is
    // always present in the values.
    if (model.userId != null) {
      values.put(GLoginRecordModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(GLoginRecordModel_Table.userId.getCursorKey());
    }

    if (model.loginId != null) {
      values.put(GLoginRecordModel_Table.loginId.getCursorKey(), model.loginId);
    } else {
      values.putNull(GLoginRecordModel_Table.loginId.getCursorKey());
    }

    if (model.userName != null) {
      values.put(GLoginRecordModel_Table.userName.getCursorKey(), model.userName);
    } else {
      values.putNull(GLoginRecordModel_Table.userName.getCursorKey());
    }

    // The Date is turned into its long form only when present; for example, a Date whose getTime()
    // is 1500 is stored as 1500, and a null Date becomes a NULL column.
    Long refloginTime = model.loginTime != null ? global_typeConverterDateConverter.getDBValue(model.loginTime) : null;
    if (refloginTime != null) {
      values.put(GLoginRecordModel_Table.loginTime.getCursorKey(), refloginTime);
    } else {
      values.putNull(GLoginRecordModel_Table.loginTime.getCursorKey());
    }

    if (model.postDescription != null) {
      values.put(GLoginRecordModel_Table.postDescription.getCursorKey(), model.postDescription);
    } else {
      values.putNull(GLoginRecordModel_Table.postDescription.getCursorKey());
    }
  }

  /**
   * Updates reuse the insert mapping, so all five columns, including the key loginTime, are
   * written.
   */
  @Override
  public final void bindToContentValues(ContentValues values, GLoginRecordModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Statement parameters are 1-based and offset by start: with start 0, userId binds at 1 and
   * postDescription at 5, matching the order of the placeholders in the insert queries.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GLoginRecordModel model, int start) {
    if (model.userId != null) {
      statement.bindString(start + 1, model.userId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.loginId != null) {
      statement.bindString(start + 2, model.loginId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.userName != null) {
      statement.bindString(start + 3, model.userName);
    } else {
      statement.bindNull(start + 3);
    }
    // Same Date-to-long conversion as in the ContentValues path; the two must stay identical, or
    // the two write paths store different values.
    Long refloginTime = model.loginTime != null ? global_typeConverterDateConverter.getDBValue(model.loginTime) : null;
    if (refloginTime != null) {
      statement.bindLong(start + 4, refloginTime);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.postDescription != null) {
      statement.bindString(start + 5, model.postDescription);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, GLoginRecordModel model) {
    // Offset 0 puts the five fields at positions 1 to 5 of the compiled insert.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LoginRecord`(`userId`,`loginId`,`userName`,`loginTime`,`postDescription`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The same text as the plain insert, so the positions bound by bindToStatement line up with
    // it.
    return "INSERT INTO `LoginRecord`(`userId`,`loginId`,`userName`,`loginTime`,`postDescription`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // SQLite deletes any existing row that has the same loginTime key before it inserts, so a
    // second login recorded with the same timestamp overwrites the first.
    return "INSERT OR REPLACE INTO `LoginRecord`(`userId`,`loginId`,`userName`,`loginTime`,`postDescription`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // loginTime alone is the primary key, so two records can coexist only when their timestamps
    // differ.
    return "CREATE TABLE IF NOT EXISTS `LoginRecord`(`userId` TEXT,`loginId` TEXT,`userName` TEXT,`loginTime` INTEGER,`postDescription` TEXT, PRIMARY KEY(`loginTime`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, GLoginRecordModel model) {
    // getColumnIndex gives -1 when the cursor lacks the column, for example under a narrower
    // projection; that case and SQL NULL both set the field to null instead of keeping its earlier
    // value.
    int indexuserId = cursor.getColumnIndex("userId");
    if (indexuserId != -1 && !cursor.isNull(indexuserId)) {
      model.userId = cursor.getString(indexuserId);
    } else {
      model.userId = null;
    }

    int indexloginId = cursor.getColumnIndex("loginId");
    if (indexloginId != -1 && !cursor.isNull(indexloginId)) {
      model.loginId = cursor.getString(indexloginId);
    } else {
      model.loginId = null;
    }

    int indexuserName = cursor.getColumnIndex("userName");
    if (indexuserName != -1 && !cursor.isNull(indexuserName)) {
      model.userName = cursor.getString(indexuserName);
    } else {
      model.userName = null;
    }

    int indexloginTime = cursor.getColumnIndex("loginTime");
    if (indexloginTime != -1 && !cursor.isNull(indexloginTime)) {
      // The stored long goes back through the same converter to rebuild the Date.
      model.loginTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(indexloginTime));
    } else {
      model.loginTime = null;
    }

    int indexpostDescription = cursor.getColumnIndex("postDescription");
    if (indexpostDescription != -1 && !cursor.isNull(indexpostDescription)) {
      model.postDescription = cursor.getString(indexpostDescription);
    } else {
      model.postDescription = null;
    }
  }

  @Override
  public final boolean exists(GLoginRecordModel model, DatabaseWrapper wrapper) {
    // A row counts as existing when any row has the same loginTime; the other four fields are not
    // compared.
    return new Select(Method.count()).from(GLoginRecordModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(GLoginRecordModel model) {
    // Only loginTime forms the key condition, in line with the PRIMARY KEY in the creation query.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(GLoginRecordModel_Table.loginTime.eq(model.loginTime));
    return clause;
  }

  @Override
  public final GLoginRecordModel newInstance() {
    // Gives a blank model for loadFromCursor to fill.
    return new GLoginRecordModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, which throws IllegalArgumentException for a name that is not
    // one of the five columns.
    return GLoginRecordModel_Table.getProperty(name);
  }
}
