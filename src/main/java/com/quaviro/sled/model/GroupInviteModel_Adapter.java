/*
 * Maps GroupInviteModel objects to rows of the GroupInvite SQLite table and back, for DBFlow.
 * bindToInsertValues and bindToInsertStatement write ten columns in one fixed order, groupId
 * through status, and loadFromCursor reads them back by name. An invite's identity is the triple
 * groupId, senderId and receiverId, which forms the composite primary key and the WHERE clause
 * that exists uses. createdDate is the only column that passes through a type converter, held in a
 * field the constructor sets once. isDeleted is stored as the integer 1 or 0.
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

public final class GroupInviteModel_Adapter extends ModelAdapter<GroupInviteModel> {
  /**
   * Shared by every bind and load call for the createdDate column, and never reassigned after
   * construction.
   */
  private final DateConverter dateConverter;

  public GroupInviteModel_Adapter(DatabaseHolder holder) {
    // If the holder returns a converter of some other class for Date, this cast throws
    // ClassCastException when the adapter is constructed.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<GroupInviteModel> getModelClass() {
    return GroupInviteModel.class;
  }

  @Override
  public final String getTableName() {
    return "`GroupInvite`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return GroupInviteModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, GroupInviteModel model) {
    // Each of the seven text columns follows the same rule: a null field is written as SQL NULL
    // instead of being passed to put.
    if (model.groupId != null) {
      values.put(GroupInviteModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(GroupInviteModel_Table.groupId.getCursorKey());
    }

    if (model.senderId != null) {
      values.put(GroupInviteModel_Table.senderId.getCursorKey(), model.senderId);
    } else {
      values.putNull(GroupInviteModel_Table.senderId.getCursorKey());
    }

    if (model.receiverId != null) {
      values.put(GroupInviteModel_Table.receiverId.getCursorKey(), model.receiverId);
    } else {
      values.putNull(GroupInviteModel_Table.receiverId.getCursorKey());
    }

    if (model.groupName != null) {
      values.put(GroupInviteModel_Table.groupName.getCursorKey(), model.groupName);
    } else {
      values.putNull(GroupInviteModel_Table.groupName.getCursorKey());
    }

    if (model.senderName != null) {
      values.put(GroupInviteModel_Table.senderName.getCursorKey(), model.senderName);
    } else {
      values.putNull(GroupInviteModel_Table.senderName.getCursorKey());
    }

    if (model.receiverName != null) {
      values.put(GroupInviteModel_Table.receiverName.getCursorKey(), model.receiverName);
    } else {
      values.putNull(GroupInviteModel_Table.receiverName.getCursorKey());
    }

    if (model.content != null) {
      values.put(GroupInviteModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(GroupInviteModel_Table.content.getCursorKey());
    }

    // A null date, or a converter returning null, is stored as NULL.
    Long refcreatedDate = model.createdDate != null ? dateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      values.put(GroupInviteModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      // Loading a row saved with no date gives back null.
      values.putNull(GroupInviteModel_Table.createdDate.getCursorKey());
    }

    // true is stored as 1 and false as 0. loadFromCursor reverses this by testing for exactly 1.
    values.put(GroupInviteModel_Table.isDeleted.getCursorKey(), model.isDeleted ? 1 : 0);
    // status is written as is, with no null branch. It loads back as 0 when its column is missing
    // or NULL.
    values.put(GroupInviteModel_Table.status.getCursorKey(), model.status);
  }

  @Override
  public final void bindToContentValues(ContentValues values, GroupInviteModel model) {
    // Updates write all ten columns, including the three key columns.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GroupInviteModel model,
      int start) {
    // Positions run from start+1 to start+10 in the column order of getInsertStatementQuery. With
    // start 0, for example, content binds to ?7, createdDate to ?8 and status to ?10. Moving a
    // column in one place but not the other would store values under the wrong column without any
    // error.
    if (model.groupId != null) {
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.senderId != null) {
      statement.bindString(start + 2, model.senderId);
    } else {
      statement.bindNull(start + 2);
    }

    if (model.receiverId != null) {
      statement.bindString(start + 3, model.receiverId);
    } else {
      statement.bindNull(start + 3);
    }

    if (model.groupName != null) {
      statement.bindString(start + 4, model.groupName);
    } else {
      statement.bindNull(start + 4);
    }

    if (model.senderName != null) {
      statement.bindString(start + 5, model.senderName);
    } else {
      statement.bindNull(start + 5);
    }

    if (model.receiverName != null) {
      statement.bindString(start + 6, model.receiverName);
    } else {
      statement.bindNull(start + 6);
    }

    if (model.content != null) {
      statement.bindString(start + 7, model.content);
    } else {
      statement.bindNull(start + 7);
    }

    // Same null-to-NULL rule as in bindToInsertValues, kept so both write paths store identical rows.
    Long refcreatedDate = model.createdDate != null ? dateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      statement.bindLong(start + 8, refcreatedDate);
    } else {
      statement.bindNull(start + 8);
    }

    // Uses the same 1/0 encoding as bindToInsertValues.
    statement.bindLong(start + 9, model.isDeleted ? 1 : 0);
    statement.bindLong(start + 10, model.status);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, GroupInviteModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `GroupInvite`(`groupId`,`senderId`,`receiverId`,`groupName`,`senderName`,`receiverName`,`content`,`createdDate`,`isDeleted`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `GroupInvite`(`groupId`,`senderId`,`receiverId`,`groupName`,`senderName`,`receiverName`,`content`,`createdDate`,`isDeleted`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Any existing row with the same groupId, senderId and receiverId is deleted and this one is
    // inserted in its place, so saving an invite again replaces it rather than adding a duplicate.
    return "INSERT OR REPLACE INTO `GroupInvite`(`groupId`,`senderId`,`receiverId`,`groupName`,`senderName`,`receiverName`,`content`,`createdDate`,`isDeleted`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The table is created only when absent. An existing table keeps its old columns even if this
    // definition changes.
    return "CREATE TABLE IF NOT EXISTS `GroupInvite`(`groupId` TEXT,`senderId` TEXT,`receiverId` TEXT,`groupName` TEXT,`senderName` TEXT,`receiverName` TEXT,`content` TEXT,`createdDate` INTEGER,`isDeleted` INTEGER,`status` INTEGER, PRIMARY KEY(`groupId`,`senderId`,`receiverId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, GroupInviteModel model) {
    // Every column is looked up by name and may be absent. An index of -1 or a NULL value resets
    // the field to null for text and date, false for isDeleted and 0 for status, so a reused model
    // never keeps values from a previous row.
    int index_groupId = cursor.getColumnIndex("groupId");
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }

    int index_senderId = cursor.getColumnIndex("senderId");
    if (index_senderId != -1 && !cursor.isNull(index_senderId)) {
      model.senderId = cursor.getString(index_senderId);
    } else {
      model.senderId = null;
    }

    int index_receiverId = cursor.getColumnIndex("receiverId");
    if (index_receiverId != -1 && !cursor.isNull(index_receiverId)) {
      model.receiverId = cursor.getString(index_receiverId);
    } else {
      model.receiverId = null;
    }

    int index_groupName = cursor.getColumnIndex("groupName");
    if (index_groupName != -1 && !cursor.isNull(index_groupName)) {
      model.groupName = cursor.getString(index_groupName);
    } else {
      model.groupName = null;
    }

    int index_senderName = cursor.getColumnIndex("senderName");
    if (index_senderName != -1 && !cursor.isNull(index_senderName)) {
      model.senderName = cursor.getString(index_senderName);
    } else {
      model.senderName = null;
    }

    int index_receiverName = cursor.getColumnIndex("receiverName");
    if (index_receiverName != -1 && !cursor.isNull(index_receiverName)) {
      model.receiverName = cursor.getString(index_receiverName);
    } else {
      model.receiverName = null;
    }

    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }

    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // The stored long is turned back into a Date by the same converter that produced it on
      // write.
      model.createdDate = dateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }

    int index_isDeleted = cursor.getColumnIndex("isDeleted");
    if (index_isDeleted != -1 && !cursor.isNull(index_isDeleted)) {
      // Only exactly 1 reads as true. A stored 0, 2 or -1 all load as false.
      model.isDeleted = cursor.getInt(index_isDeleted) == 1;
    } else {
      model.isDeleted = false;
    }

    int index_status = cursor.getColumnIndex("status");
    if (index_status != -1 && !cursor.isNull(index_status)) {
      model.status = cursor.getInt(index_status);
    } else {
      model.status = 0;
    }
  }

  @Override
  public final boolean exists(GroupInviteModel model, DatabaseWrapper wrapper) {
    // True when some row matches all three key columns of the model.
    return new Select(Method.count()).from(GroupInviteModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(GroupInviteModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The three conditions are joined with AND, so rows that differ in any one of groupId,
    // senderId or receiverId count as different invites.
    clause.and(GroupInviteModel_Table.groupId.eq(model.groupId));
    clause.and(GroupInviteModel_Table.senderId.eq(model.senderId));
    clause.and(GroupInviteModel_Table.receiverId.eq(model.receiverId));return clause;
  }

  @Override
  public final GroupInviteModel newInstance() {
    return new GroupInviteModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return GroupInviteModel_Table.getProperty(name);
  }
}
