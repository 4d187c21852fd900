/*
 * Maps DeleteAfterReadMessageModel to the single-column DeleteAfterReadMessage table. It binds
 * msgId into values and statements, supplies the create and insert SQL, reads msgId back from a
 * cursor and finds a row by it. Because msgId is both the only column and the primary key, a row
 * carries nothing beyond the id. Both exists and the insert-or-replace query therefore turn on
 * that one value.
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

public final class DeleteAfterReadMessageModel_Adapter extends ModelAdapter<DeleteAfterReadMessageModel> {
  public DeleteAfterReadMessageModel_Adapter(DatabaseHolder holder) {

  }

  @Override
  public final Class<DeleteAfterReadMessageModel> getModelClass() {
    return DeleteAfterReadMessageModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DeleteAfterReadMessage`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DeleteAfterReadMessageModel_Table.getAllColumnProperties();
  }

  /**
   * Puts msgId under its column key, or an explicit NULL when the model has none.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
           com.quaviro.sled.model.DeleteAfterReadMessageModel model) {
    if (model.getMsgId() != null) {
      values.put(DeleteAfterReadMessageModel_Table.msgId.getCursorKey(), model.getMsgId());
    } else {
      values.putNull(DeleteAfterReadMessageModel_Table.msgId.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
           com.quaviro.sled.model.DeleteAfterReadMessageModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * msgId is the only parameter, so it is bound at position start+1; with start 0 that is
   * parameter 1.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
           com.quaviro.sled.model.DeleteAfterReadMessageModel model, int start) {
    if (model.getMsgId() != null) {
      statement.bindString(start + 1, model.getMsgId());
    } else {
      statement.bindNull(start + 1);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
           com.quaviro.sled.model.DeleteAfterReadMessageModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DeleteAfterReadMessage`(`msgId`) VALUES (?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DeleteAfterReadMessage`(`msgId`) VALUES (?)";
  }

  /**
   * On a duplicate msgId the existing row is replaced instead of failing on the key conflict,
   * which leaves one row per id.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `DeleteAfterReadMessage`(`msgId`) VALUES (?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DeleteAfterReadMessage`(`msgId` TEXT, PRIMARY KEY(`msgId`));";
  }

  /**
   * A missing column (index -1) or a SQL NULL sets msgId to null.
   */
  @Override
  public final void loadFromCursor(Cursor cursor,
           com.quaviro.sled.model.DeleteAfterReadMessageModel model) {
    int index_msgId= cursor.getColumnIndex("msgId");
    if (index_msgId != -1 && !cursor.isNull(index_msgId)) {
      model.setMsgId(cursor.getString(index_msgId));
    } else {
      model.setMsgId(null);
    }
  }

  /**
   * Returns true when COUNT(*) of the rows with this msgId is above zero.
   */
  @Override
  public final boolean exists(com.quaviro.sled.model.DeleteAfterReadMessageModel model,
           DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DeleteAfterReadMessageModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
           com.quaviro.sled.model.DeleteAfterReadMessageModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DeleteAfterReadMessageModel_Table.msgId.eq(model.getMsgId()));
    return clause;
  }

  @Override
  public final com.quaviro.sled.model.DeleteAfterReadMessageModel newInstance() {
    return new com.quaviro.sled.model.DeleteAfterReadMessageModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DeleteAfterReadMessageModel_Table.getProperty(name);
  }
}
