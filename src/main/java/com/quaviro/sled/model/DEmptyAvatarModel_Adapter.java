/*
 * Maps DEmptyAvatarModel objects to and from the SQLite table `EmptyAvatar` for DBFlow. The table
 * has two columns, targetType (INTEGER) and targetId (TEXT), which together form the primary key.
 * Writes go through bindToInsertValues or bindToInsertStatement, which emit targetType first and
 * targetId second, in the same order the INSERT queries list them. Reads go through
 * loadFromCursor, which fills a model made by newInstance. Column properties come from
 * DEmptyAvatarModel_Table, and exists counts rows that match the same two-column clause built by
 * getPrimaryConditionClause.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class DEmptyAvatarModel_Adapter extends ModelAdapter<DEmptyAvatarModel> {
  /**
   * Constructor for this adapter.
   */
  public DEmptyAvatarModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DEmptyAvatarModel> getModelClass() {
    return DEmptyAvatarModel.class;
  }

  @Override
  public final String getTableName() {
    return "`EmptyAvatar`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DEmptyAvatarModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DEmptyAvatarModel model) {
    // targetType is written with no null branch, while targetId below is written as an explicit
    // NULL when the model holds none.
    values.put(DEmptyAvatarModel_Table.targetType.getCursorKey(), model.getTargetType());
    if (model.getTargetId() != null) {
      values.put(DEmptyAvatarModel_Table.targetId.getCursorKey(), model.getTargetId());
    } else {
      values.putNull(DEmptyAvatarModel_Table.targetId.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DEmptyAvatarModel model) {
    DEmptyAvatarModel_Adapter.this.bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DEmptyAvatarModel model,
      int start) {
    // SQL parameters are 1-based, so with start 0 targetType binds to ?1 and targetId binds to ?2,
    // matching the column order of the INSERT strings; a caller that passes start 3 fills ?4 and
    // ?5 instead.
    statement.bindLong(start + 1, model.getTargetType());
    if (model.getTargetId() != null) {
      statement.bindString(start + 2, model.getTargetId());
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DEmptyAvatarModel model) {
    // Starting at 0 makes this statement's placeholders the first ones bound.
    DEmptyAvatarModel_Adapter.this.bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `EmptyAvatar`(`targetType`,`targetId`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `EmptyAvatar`(`targetType`,`targetId`) VALUES (?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // With the composite key, a second save of the same (targetType, targetId) pair replaces the
    // existing row instead of failing.
    return "INSERT OR REPLACE INTO `EmptyAvatar`(`targetType`,`targetId`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The key spans both columns, so one targetId may appear once per distinct targetType.
    return "CREATE TABLE IF NOT EXISTS `EmptyAvatar`(`targetType` INTEGER,`targetId` TEXT, PRIMARY KEY(`targetType`,`targetId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DEmptyAvatarModel model) {
    // getColumnIndex returns -1 when the cursor's projection lacks the column; in that case, or on
    // SQL NULL, targetType falls back to 0 rather than keeping the model's previous value.
    int indextargetType = cursor.getColumnIndex("targetType");
    if (indextargetType != -1 && !cursor.isNull(indextargetType)) {
      model.setTargetType(cursor.getInt(indextargetType));
    } else {
      model.setTargetType(0);
    }
    int indextargetId = cursor.getColumnIndex("targetId");
    // A missing or NULL targetId column leaves the model's targetId set to null.
    if (indextargetId != -1 && !cursor.isNull(indextargetId)) {
      model.setTargetId(cursor.getString(indextargetId));
    } else {
      model.setTargetId(null);
    }
  }

  @Override
  public final boolean exists(DEmptyAvatarModel model, DatabaseWrapper wrapper) {
    // Builds SELECT COUNT(*) with the primary-key clause; any count above 0 means a row with this
    // key pair is already stored.
    return new Select(Method.count()).from(DEmptyAvatarModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DEmptyAvatarModel model) {
    // Both key columns are ANDed, so a match needs equal targetType and equal targetId.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DEmptyAvatarModel_Table.targetType.eq(model.getTargetType()));
    clause.and(DEmptyAvatarModel_Table.targetId.eq(model.getTargetId()));
    return clause;
  }

  @Override
  public final DEmptyAvatarModel newInstance() {
    return new DEmptyAvatarModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, which throws IllegalArgumentException for any name other than
    // the two columns.
    return DEmptyAvatarModel_Table.getProperty(name);
  }
}
