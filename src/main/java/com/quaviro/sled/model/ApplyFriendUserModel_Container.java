/*
 * Maps ApplyFriendUserModel rows between a DBFlow model container, the `ApplyFriendUser` table,
 * ContentValues, compiled statements and cursors. Values are read from the container by column
 * key. They are written in the fixed order targetUserId, isReceiver, targetUserName, content,
 * createdDate, and read back by name. The pair targetUserId plus isReceiver acts as the row
 * identity: it forms the WHERE clause for exists and fills the foreign-key container. createdDate
 * passes through the Date converter obtained in the constructor, so every write and read of that
 * column depends on it.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public class ApplyFriendUserModel_Container extends ModelContainerAdapter<ApplyFriendUserModel> {

  /**
   * Properties that are converted and typed for this {@link ModelContainerAdapter}
   */
  private final DateConverter dateConverter;

  /**
   * Internal constructor.
   *
   * @param databaseDefinition The DB that holds this table.
   */
  public ApplyFriendUserModel_Container(DatabaseHolder databaseDefinition) {
    // Declares each column's Java type for the container, in the same order the statement binds
    // them.
    columnMap.put("targetUserId", String.class);
    columnMap.put("isReceiver", boolean.class);
    columnMap.put("targetUserName", String.class);
    columnMap.put("content", String.class);
    columnMap.put("createdDate", Date.class);

    // The cast assumes the holder registers a DateConverter for Date; a converter of any other
    // class would throw ClassCastException here.
    this.dateConverter = (DateConverter) databaseDefinition.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<ApplyFriendUserModel> getModelClass() {
    return ApplyFriendUserModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ApplyFriendUser`";
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      ModelContainer<ApplyFriendUserModel, ?> model) {
    // A null string is written as SQL NULL rather than left out, so an update through these values
    // clears the column instead of keeping the old text.
    String targetUserId = model.getStringValue("targetUserId");
    if (targetUserId != null) {
      contentValues.put(ApplyFriendUserModel_Table.targetUserId.getCursorKey(), targetUserId);
    } else {
      contentValues.putNull(ApplyFriendUserModel_Table.targetUserId.getCursorKey());
    }

    // getBoolValue yields a primitive, so this column never receives NULL from this path.
    contentValues.put(ApplyFriendUserModel_Table.isReceiver.getCursorKey(), Boolean.valueOf(model.getBoolValue("isReceiver")));

    String targetUserName = model.getStringValue("targetUserName");
    if (targetUserName != null) {
      contentValues.put(ApplyFriendUserModel_Table.targetUserName.getCursorKey(), targetUserName);
    } else {
      contentValues.putNull(ApplyFriendUserModel_Table.targetUserName.getCursorKey());
    }

    String content = model.getStringValue("content");
    if (content != null) {
      contentValues.put(ApplyFriendUserModel_Table.content.getCursorKey(), content);
    } else {
      contentValues.putNull(ApplyFriendUserModel_Table.content.getCursorKey());
    }

    // A missing date is written as 0 rather than NULL; on load the cursor then sees 0, not NULL,
    // so the value goes through getModelValue(0) instead of the null default.
    Long createdDate = dateConverter.getDBValue((Date) model.getValue("createdDate"));
    if (createdDate != null) {
      contentValues.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), createdDate);
    } else {
      contentValues.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), 0);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ModelContainer<ApplyFriendUserModel, ?> model) {
    // Inserts and updates share one column set, including both key columns.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<ApplyFriendUserModel, ?> model, int start) {
    String targetUserId = model.getStringValue("targetUserId");
    if (targetUserId != null) {
      // Placeholders are offset by start: with start 0 the five columns bind to indexes 1 to 5 in
      // columnMap order, and a caller that binds other parameters first passes their count as
      // start.
      statement.bindString(start + 1, targetUserId);
    } else {
      statement.bindNull(start + 1);
    }

    // SQLite has no boolean type, so true binds as 1 and false as 0, the integer form read back in
    // loadFromCursor.
    statement.bindLong(start + 2, (model.getBoolValue("isReceiver") ? 1 : 0));

    String targetUserName = model.getStringValue("targetUserName");
    if (targetUserName != null) {
      statement.bindString(start + 3, targetUserName);
    } else {
      statement.bindNull(start + 3);
    }

    String content = model.getStringValue("content");
    if (content != null) {
      statement.bindString(start + 4, content);
    } else {
      statement.bindNull(start + 4);
    }

    Long createdDate = dateConverter.getDBValue((Date) model.getValue("createdDate"));
    if (createdDate != null) {
      statement.bindLong(start + 5, createdDate);
    } else {
      // Same 0 fallback as the ContentValues path, so both write paths store identical rows.
      statement.bindLong(start + 5, 0);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<ApplyFriendUserModel, ?> model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final boolean exists(ModelContainer<ApplyFriendUserModel, ?> model,
      DatabaseWrapper wrapper) {
    // Counts rows matching the key clause; any count above zero returns true, so duplicate key
    // rows still give true.
    return new Select(Method.count()).from(ApplyFriendUserModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<ApplyFriendUserModel, ?> model) {
    // Both key columns are ANDed, so a row for one user with isReceiver true and another with
    // false are separate rows.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(ApplyFriendUserModel_Table.targetUserId.eq(model.getStringValue("targetUserId")));
    clause.and(ApplyFriendUserModel_Table.isReceiver.eq(model.getBoolValue("isReceiver")));
    return clause;
  }

  @Override
  public final ApplyFriendUserModel toModel(ModelContainer<ApplyFriendUserModel, ?> model) {
    ApplyFriendUserModel modelObject = new ApplyFriendUserModel();
    modelObject.targetUserId = model.getStringValue("targetUserId");
    modelObject.isReceiver = model.getBoolValue("isReceiver");
    modelObject.targetUserName = model.getStringValue("targetUserName");
    modelObject.content = model.getStringValue("content");
    // getLongValue supplies the stored epoch value, which the converter turns back into a Date.
    modelObject.createdDate = dateConverter.getModelValue(model.getLongValue("createdDate"));
    return modelObject;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<ApplyFriendUserModel, ?> model) {
    // getColumnIndex returns -1 when the query did not select the column, so a partial projection
    // leaves that field at its default instead of failing.
    int index_targetUserId = cursor.getColumnIndex("targetUserId");
    if (index_targetUserId != -1 && !cursor.isNull(index_targetUserId)) {
      model.put("targetUserId", cursor.getString(index_targetUserId));
    } else {
      model.putDefault("targetUserId");
    }

    int index_isReceiver = cursor.getColumnIndex("isReceiver");
    if (index_isReceiver != -1 && !cursor.isNull(index_isReceiver)) {
      // The raw 0 or 1 integer from the column is stored, not a boolean.
      model.put("isReceiver", cursor.getInt(index_isReceiver));
    } else {
      model.putDefault("isReceiver");
    }

    int index_targetUserName = cursor.getColumnIndex("targetUserName");
    if (index_targetUserName != -1 && !cursor.isNull(index_targetUserName)) {
      model.put("targetUserName", cursor.getString(index_targetUserName));
    } else {
      model.putDefault("targetUserName");
    }

    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.put("content", cursor.getString(index_content));
    } else {
      model.putDefault("content");
    }

    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      model.put("createdDate", dateConverter.getModelValue(cursor.getLong(index_createdDate)));
    } else {
      model.putDefault("createdDate");
    }
  }

  @Override
  public final ForeignKeyContainer<ApplyFriendUserModel> toForeignKeyContainer(
      ApplyFriendUserModel model) {
    ForeignKeyContainer<ApplyFriendUserModel> foreignKeyContainer = new ForeignKeyContainer<>(ApplyFriendUserModel.class);
    foreignKeyContainer.put(ApplyFriendUserModel_Table.targetUserId, model.targetUserId);
    // isReceiver goes in as 1 or 0, the same form the insert statement binds.
    foreignKeyContainer.put(ApplyFriendUserModel_Table.isReceiver, (model.isReceiver ? 1 : 0));
    return foreignKeyContainer;
  }
}
