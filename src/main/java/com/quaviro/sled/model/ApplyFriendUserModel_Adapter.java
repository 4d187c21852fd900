/*
 * Binds ApplyFriendUserModel to the SQLite table ApplyFriendUser for DBFlow: it writes fields into
 * ContentValues or into a prepared statement in a fixed column order, reads them back from a
 * cursor, and builds the key clause from targetUserId and isReceiver. Dates go through a
 * DateConverter taken from the DatabaseHolder in the constructor, and every bind and load path
 * uses it. Field access works directly because the model's fields are protected and both classes
 * share a package.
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

public final class ApplyFriendUserModel_Adapter extends ModelAdapter<ApplyFriendUserModel> {
  /**
   * Shared by every bind and load path to turn a Date into a long and back.
   */
  private final DateConverter global_typeConverterDateConverter;

  public ApplyFriendUserModel_Adapter(DatabaseHolder holder) {
    // The cast needs the converter registered for Date in the holder to be a DateConverter, or
    // construction throws ClassCastException.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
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
  public final IProperty[] getAllColumnProperties() {
    return ApplyFriendUserModel_Table.getAllColumnProperties();
  }

  /**
   * Null strings become SQL NULL, the boolean becomes 1 or 0, and a null createdDate is stored as
   * 0 rather than NULL.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, ApplyFriendUserModel model) {
    if (model.targetUserId != null) {
      values.put(ApplyFriendUserModel_Table.targetUserId.getCursorKey(), model.targetUserId);
    } else {
      values.putNull(ApplyFriendUserModel_Table.targetUserId.getCursorKey());
    }
    values.put(ApplyFriendUserModel_Table.isReceiver.getCursorKey(), model.isReceiver ? 1 : 0);
    if (model.targetUserName != null) {
      values.put(ApplyFriendUserModel_Table.targetUserName.getCursorKey(), model.targetUserName);
    } else {
      values.putNull(ApplyFriendUserModel_Table.targetUserName.getCursorKey());
    }
    if (model.content != null) {
      values.put(ApplyFriendUserModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(ApplyFriendUserModel_Table.content.getCursorKey());
    }
    Long refcreatedDate = model.createdDate != null ? global_typeConverterDateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      values.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      values.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), 0);
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, ApplyFriendUserModel model) {
    // Updates write exactly the same values as inserts, key columns included.
    bindToInsertValues(values, model);
  }

  /**
   * Positions start+1 to start+5 follow the column order of the INSERT queries below; start shifts
   * them when the caller binds earlier parameters first.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ApplyFriendUserModel model,
      int start) {
    if (model.targetUserId != null) {
      statement.bindString(start + 1, model.targetUserId);
    } else {
      statement.bindNull(start + 1);
    }
    statement.bindLong(start + 2, model.isReceiver ? 1L : 0L);
    if (model.targetUserName != null) {
      statement.bindString(start + 3, model.targetUserName);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.content != null) {
      statement.bindString(start + 4, model.content);
    } else {
      statement.bindNull(start + 4);
    }
    Long refcreatedDate = model.createdDate != null ? global_typeConverterDateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      statement.bindLong(start + 5, refcreatedDate);
    } else {
      // A null createdDate binds 0, so on load it is not NULL and comes back as the Date at epoch
      // time 0, not as null.
      statement.bindLong(start + 5, 0);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ApplyFriendUserModel model) {
    // An offset of 0 fills the ? placeholders 1 through 5.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Column order here must stay in step with the bind indices and with the order used in the
    // other two queries.
    return "INSERT INTO `ApplyFriendUser`(`targetUserId`,`isReceiver`,`targetUserName`,`content`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ApplyFriendUser`(`targetUserId`,`isReceiver`,`targetUserName`,`content`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because the key is the pair of targetUserId and isReceiver, this replaces a row only when
    // both values match, leaving the other direction untouched.
    return "INSERT OR REPLACE INTO `ApplyFriendUser`(`targetUserId`,`isReceiver`,`targetUserName`,`content`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite primary key allows at most two rows per target user, one with isReceiver 0 and
    // one with 1.
    return "CREATE TABLE IF NOT EXISTS `ApplyFriendUser`(`targetUserId` TEXT,`isReceiver` INTEGER,`targetUserName` TEXT,`content` TEXT,`createdDate` INTEGER, PRIMARY KEY(`targetUserId`,`isReceiver`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ApplyFriendUserModel model) {
    // getColumnIndex gives -1 when the cursor lacks the column, such as with a narrower
    // projection; the field then gets null or false instead of failing.
    int indextargetUserId = cursor.getColumnIndex("targetUserId");
    if (indextargetUserId != -1 && !cursor.isNull(indextargetUserId)) {
      model.targetUserId = cursor.getString(indextargetUserId);
    } else {
      model.targetUserId = null;
    }
    int indexisReceiver = cursor.getColumnIndex("isReceiver");
    if (indexisReceiver != -1 && !cursor.isNull(indexisReceiver)) {
      // Only a stored 1 reads as true; 0 or any other number reads as false.
      model.isReceiver = cursor.getInt(indexisReceiver) == 1;
    } else {
      model.isReceiver = false;
    }
    int indextargetUserName = cursor.getColumnIndex("targetUserName");
    if (indextargetUserName != -1 && !cursor.isNull(indextargetUserName)) {
      model.targetUserName = cursor.getString(indextargetUserName);
    } else {
      model.targetUserName = null;
    }
    int indexcontent = cursor.getColumnIndex("content");
    if (indexcontent != -1 && !cursor.isNull(indexcontent)) {
      model.content = cursor.getString(indexcontent);
    } else {
      model.content = null;
    }
    int indexcreatedDate = cursor.getColumnIndex("createdDate");
    if (indexcreatedDate != -1 && !cursor.isNull(indexcreatedDate)) {
      // The stored long passes back through the same converter used for writing.
      model.createdDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(indexcreatedDate));
    } else {
      model.createdDate = null;
    }
  }

  @Override
  public final boolean exists(ApplyFriendUserModel model, DatabaseWrapper wrapper) {
    // Counts rows matching this model's key pair on the given connection, so it sees that
    // connection's uncommitted writes.
    return new Select(Method.count()).from(ApplyFriendUserModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ApplyFriendUserModel model) {
    // Both key columns are ANDed, so a sent and a received request for the same user are distinct
    // rows.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(ApplyFriendUserModel_Table.targetUserId.eq(model.targetUserId));
    clause.and(ApplyFriendUserModel_Table.isReceiver.eq(model.isReceiver));
    return clause;
  }

  @Override
  public final ApplyFriendUserModel newInstance() {
    return new ApplyFriendUserModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return ApplyFriendUserModel_Table.getProperty(columnName);
  }
}
