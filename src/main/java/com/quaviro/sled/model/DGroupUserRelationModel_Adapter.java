/*
 * Maps DGroupUserRelationModel objects to and from the Rela_GroupUser table for the DBFlow
 * runtime. It supplies the table's SQL, binds model fields into statements or ContentValues, reads
 * rows back from a cursor, and builds the primary-key condition used for existence checks. The SQL
 * strings, the bind positions and the Table class's column array all share one column order:
 * groupId, userId, name, memberRole, lastUpdatedDate, status, isUserEnable, silentStatus,
 * silentExpireTime, nickName. A column change must touch all three. Dates pass through the Date
 * converter taken from the database holder at construction.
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

public final class DGroupUserRelationModel_Adapter extends ModelAdapter<DGroupUserRelationModel> {
  /**
   * Converts Date to and from the Long stored in lastUpdatedDate. It is fetched once from the
   * holder, so every bind and every load uses the same instance.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DGroupUserRelationModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupUserRelationModel> getModelClass() {
    return DGroupUserRelationModel.class;
  }

  @Override
  public final String getTableName() {
    // Returned already backtick-quoted, matching the quoting inside the statement strings below.
    return "`Rela_GroupUser`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DGroupUserRelationModel_Table.getAllColumnProperties();
  }

  /**
   * Null strings and a null date are written as explicit NULLs rather than left out, so every
   * column key is present. Primitive fields are written as they are.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DGroupUserRelationModel model) {
    if (model.getGroupId() != null) {
      values.put(DGroupUserRelationModel_Table.groupId.getCursorKey(), model.getGroupId());
    } else {
      values.putNull( DGroupUserRelationModel_Table.groupId.getCursorKey());
    }
    if (model.getUserId() != null) {
      values.put(DGroupUserRelationModel_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull( DGroupUserRelationModel_Table.userId.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(DGroupUserRelationModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull( DGroupUserRelationModel_Table.name.getCursorKey());
    }
    values.put(DGroupUserRelationModel_Table.memberRole.getCursorKey(), model.getMemberRole());
    // A null date skips the converter and becomes NULL. Otherwise the converter produces the Long
    // kept in the INTEGER column.
    java.lang.Long reflastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (reflastUpdatedDate != null) {
      values.put(DGroupUserRelationModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull( DGroupUserRelationModel_Table.lastUpdatedDate.getCursorKey());
    }
    values.put(DGroupUserRelationModel_Table.status.getCursorKey(), model.getStatus());
    // The column is INTEGER, so the boolean is stored as 1 or 0.
    values.put(DGroupUserRelationModel_Table.isUserEnable.getCursorKey(), model.isUserEnable ? 1 : 0);
    values.put(DGroupUserRelationModel_Table.silentStatus.getCursorKey(), model.silentStatus);
    values.put(DGroupUserRelationModel_Table.silentExpireTime.getCursorKey(), model.silentExpireTime);
    if (model.nickName != null) {
      values.put(DGroupUserRelationModel_Table.nickName.getCursorKey(), model.nickName);
    } else {
      values.putNull( DGroupUserRelationModel_Table.nickName.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupUserRelationModel model) {
    // Update values are the same as insert values, so an update also rewrites groupId and userId
    // from the model.
    bindToInsertValues(values, model);
  }

  /**
   * Parameters are 1-based and offset by start, so positions start+1 to start+10 follow the column
   * order of the insert strings. With start 0, nickName is parameter 10.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupUserRelationModel model, int start) {
    if (model.getGroupId() != null) {
      statement.bindString(start + 1, model.getGroupId());
    } else {
      statement.bindNull( start + 1);
    }
    if (model.getUserId() != null) {
      statement.bindString(start + 2, model.getUserId());
    } else {
      statement.bindNull( start + 2);
    }
    if (model.getName() != null) {
      statement.bindString(start + 3, model.getName());
    } else {
      statement.bindNull( start + 3);
    }
    statement.bindLong(start + 4, model.getMemberRole());
    java.lang.Long reflastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 5, reflastUpdatedDate);
    } else {
      statement.bindNull( start + 5);
    }
    statement.bindLong(start + 6, model.getStatus());
    statement.bindLong(start + 7, model.isUserEnable ? 1L : 0L);
    statement.bindLong(start + 8, model.silentStatus);
    statement.bindLong(start + 9, model.silentExpireTime);
    if (model.nickName != null) {
      statement.bindString(start + 10, model.nickName);
    } else {
      statement.bindNull( start + 10);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupUserRelationModel model) {
    // Binds from offset 0, which fills parameters 1 to 10.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery(){
    return "INSERT INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // groupId and userId form the primary key, so inserting a pair that already exists replaces
    // that row instead of failing.
    return "INSERT OR REPLACE INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key allows one row per group and user pair. lastUpdatedDate holds the
    // converted Long, and isUserEnable holds 1 or 0.
    return "CREATE TABLE IF NOT EXISTS `Rela_GroupUser`(`groupId` TEXT,`userId` TEXT,`name` TEXT,`memberRole` INTEGER,`lastUpdatedDate` INTEGER,`status` INTEGER,`isUserEnable` INTEGER,`silentStatus` INTEGER,`silentExpireTime` INTEGER,`nickName` TEXT, PRIMARY KEY(`groupId`,`userId`));";
  }

  /**
   * Each column is looked up by name, so a cursor with extra or missing columns still loads. A
   * column that is absent (index -1) or NULL resets its field to null, 0 or false. For example, a
   * row without status loads as 0, not the field's initial 1.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DGroupUserRelationModel model) {
    int indexgroupId = cursor.getColumnIndex("groupId");
    if (indexgroupId != -1 && !cursor.isNull(indexgroupId)) {
      model.setGroupId(cursor.getString(indexgroupId));
    } else {
      model.setGroupId(null);
    }
    int indexuserId = cursor.getColumnIndex("userId");
    if (indexuserId != -1 && !cursor.isNull(indexuserId)) {
      model.setUserId(cursor.getString(indexuserId));
    } else {
      model.setUserId(null);
    }
    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }
    int indexmemberRole = cursor.getColumnIndex("memberRole");
    if (indexmemberRole != -1 && !cursor.isNull(indexmemberRole)) {
      model.setMemberRole(cursor.getInt(indexmemberRole));
    } else {
      model.setMemberRole(0);
    }
    int indexlastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (indexlastUpdatedDate != -1 && !cursor.isNull(indexlastUpdatedDate)) {
      model.setLastUpdatedDate(global_typeConverterDateConverter.getModelValue((java.lang.Long) cursor.getLong(indexlastUpdatedDate)));
    } else {
      model.setLastUpdatedDate((java.util.Date)null);
    }
    int indexstatus = cursor.getColumnIndex("status");
    if (indexstatus != -1 && !cursor.isNull(indexstatus)) {
      model.setStatus(cursor.getInt(indexstatus));
    } else {
      model.setStatus(0);
    }
    int indexisUserEnable = cursor.getColumnIndex("isUserEnable");
    if (indexisUserEnable != -1 && !cursor.isNull(indexisUserEnable)) {
      // Only a stored 1 reads as true, and any other integer reads as false.
      model.isUserEnable = cursor.getInt(indexisUserEnable) == 1;
    } else {
      model.isUserEnable = false;
    }
    int indexsilentStatus = cursor.getColumnIndex("silentStatus");
    if (indexsilentStatus != -1 && !cursor.isNull(indexsilentStatus)) {
      model.silentStatus = cursor.getInt(indexsilentStatus);
    } else {
      model.silentStatus = 0;
    }
    int indexsilentExpireTime = cursor.getColumnIndex("silentExpireTime");
    if (indexsilentExpireTime != -1 && !cursor.isNull(indexsilentExpireTime)) {
      model.silentExpireTime = cursor.getLong(indexsilentExpireTime);
    } else {
      model.silentExpireTime = 0;
    }
    int indexnickName = cursor.getColumnIndex("nickName");
    if (indexnickName != -1 && !cursor.isNull(indexnickName)) {
      model.nickName = cursor.getString(indexnickName);
    } else {
      model.nickName = null;
    }
  }

  @Override
  public final boolean exists(DGroupUserRelationModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the model's groupId and userId on the given database wrapper, and
    // answers true when there is at least one.
    return new Select(Method.count()).from(DGroupUserRelationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupUserRelationModel model) {
    // The two key columns are ANDed, matching the two-column primary key in the creation query.
    ConditionGroup clause = ConditionGroup.clause();
        clause.and(DGroupUserRelationModel_Table.groupId.eq(model.getGroupId()));
        clause.and(DGroupUserRelationModel_Table.userId.eq(model.getUserId()));
    return clause;
  }

  @Override
  public final DGroupUserRelationModel newInstance() {
    return new DGroupUserRelationModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the Table class, which throws IllegalArgumentException for an unknown column
    // name.
    return DGroupUserRelationModel_Table.getProperty(name);
  }

}
