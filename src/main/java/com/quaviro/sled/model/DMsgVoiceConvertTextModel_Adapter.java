/*
 * Maps DMsgVoiceConvertTextModel to the `MsgVoiceConvertText` table, whose columns are msgId,
 * isCollapse, convertedText and state. Writes fill either ContentValues or a prepared statement
 * numbered from start+1. Reads copy cursor columns back by name. Rows are identified by msgId
 * alone. The boolean isCollapse is stored as an INTEGER 1 or 0, and no type converter is involved,
 * so the constructor keeps nothing from the DatabaseHolder.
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

public final class DMsgVoiceConvertTextModel_Adapter extends ModelAdapter<DMsgVoiceConvertTextModel> {
  public DMsgVoiceConvertTextModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DMsgVoiceConvertTextModel> getModelClass() {
    return DMsgVoiceConvertTextModel.class;
  }

  @Override
  public final String getTableName() {
    return "`MsgVoiceConvertText`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DMsgVoiceConvertTextModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DMsgVoiceConvertTextModel model) {
    if (model.msgId != null) {
      values.put(DMsgVoiceConvertTextModel_Table.msgId.getCursorKey(), model.msgId);
    } else {
      values.putNull(DMsgVoiceConvertTextModel_Table.msgId.getCursorKey());
    }
    // true becomes 1 and false becomes 0, which matches the INTEGER column type.
    values.put(DMsgVoiceConvertTextModel_Table.isCollapse.getCursorKey(), model.isCollapse ? 1 : 0);
    if (model.convertedText != null) {
      values.put(DMsgVoiceConvertTextModel_Table.convertedText.getCursorKey(), model.convertedText);
    } else {
      values.putNull(DMsgVoiceConvertTextModel_Table.convertedText.getCursorKey());
    }
    // state is a primitive int, so it is always written and is never NULL.
    values.put(DMsgVoiceConvertTextModel_Table.state.getCursorKey(), model.state);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DMsgVoiceConvertTextModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      DMsgVoiceConvertTextModel model, int start) {
    // With start 0, msgId binds to placeholder 1, isCollapse to 2, convertedText to 3 and state to
    // 4. This is the same order as the column list in the INSERT queries.
    if (model.msgId != null) {
      statement.bindString(start + 1, model.msgId);
    } else {
      statement.bindNull(start + 1);
    }
    statement.bindLong(start + 2, model.isCollapse ? 1 : 0);
    if (model.convertedText != null) {
      statement.bindString(start + 3, model.convertedText);
    } else {
      statement.bindNull(start + 3);
    }
    statement.bindLong(start + 4, model.state);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DMsgVoiceConvertTextModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `MsgVoiceConvertText`(`msgId`,`isCollapse`,`convertedText`,`state`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MsgVoiceConvertText`(`msgId`,`isCollapse`,`convertedText`,`state`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // A row whose msgId already exists is replaced instead of violating the primary key. Saving
    // the same msgId twice through this query therefore leaves one row.
    return "INSERT OR REPLACE INTO `MsgVoiceConvertText`(`msgId`,`isCollapse`,`convertedText`,`state`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // isCollapse is INTEGER because the boolean is written as 1 or 0. msgId is the primary key.
    return "CREATE TABLE IF NOT EXISTS `MsgVoiceConvertText`(`msgId` TEXT,`isCollapse` INTEGER,`convertedText` TEXT,`state` INTEGER, PRIMARY KEY(`msgId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DMsgVoiceConvertTextModel model) {
    // Each column is found by name. A column that is missing or NULL resets the field to its
    // default rather than keeping the previous value.
    int indexmsgId = cursor.getColumnIndex("msgId");
    if(indexmsgId != -1 && !cursor.isNull(indexmsgId)) {
      model.msgId = cursor.getString(indexmsgId);
    } else {
      model.msgId = null;
    }
    int indexisCollapse = cursor.getColumnIndex("isCollapse");
    if(indexisCollapse != -1 && !cursor.isNull(indexisCollapse)) {
      // Only a stored 1 reads as true. Any other number, such as 2 or -1, reads back as false.
      model.isCollapse = cursor.getInt(indexisCollapse) == 1;
    } else {
      model.isCollapse = false;
    }
    int indexconvertedText = cursor.getColumnIndex("convertedText");
    if(indexconvertedText != -1 && !cursor.isNull(indexconvertedText)) {
      model.convertedText = cursor.getString(indexconvertedText);
    } else {
      model.convertedText = null;
    }
    int indexstate = cursor.getColumnIndex("state");
    if(indexstate != -1 && !cursor.isNull(indexstate)) {
      model.state = cursor.getInt(indexstate);
    } else {
      // Falls back to 0, which equals STATE_NORMAL.
      model.state = 0;
    }
  }

  @Override
  public final boolean exists(DMsgVoiceConvertTextModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT query on the given wrapper for the key condition. It is true when at least one
    // row matches.
    return new Select(Method.count()).from(DMsgVoiceConvertTextModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DMsgVoiceConvertTextModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key condition is msgId only, so exists checks and key-based operations target just the
    // row with that key.
    clause.and(DMsgVoiceConvertTextModel_Table.msgId.eq(model.msgId));
    return clause;
  }

  @Override
  public final DMsgVoiceConvertTextModel newInstance() {
    return new DMsgVoiceConvertTextModel();
  }

  @Override
  public final BaseProperty getProperty(String propName) {
    return DMsgVoiceConvertTextModel_Table.getProperty(propName);
  }
}
