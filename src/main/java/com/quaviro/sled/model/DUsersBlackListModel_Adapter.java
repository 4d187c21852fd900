/*
 * Maps DUsersBlackListModel objects to and from rows of the DUsersBlackList table for DBFlow. It
 * binds the five text fields into ContentValues or prepared statements, supplies the SQL for
 * creating and inserting, reads rows back through a Cursor, and identifies a row by userId. Column
 * lookups go through DUsersBlackListModel_Table. The column order userId, picture, orgId, orgName,
 * name is shared by the insert queries, the bind positions and the creation query, so all of them
 * must change together.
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

public final class DUsersBlackListModel_Adapter extends ModelAdapter<DUsersBlackListModel> {
  public DUsersBlackListModel_Adapter(DatabaseHolder holder) {

  }

  @Override
  public final Class<DUsersBlackListModel> getModelClass() {
    return DUsersBlackListModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DUsersBlackList`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DUsersBlackListModel_Table.getAllColumnProperties();
  }

  /**
   * Puts each field under its column key. A null field is written as an explicit SQL NULL, so the
   * column is still present in the values rather than left out.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, com.quaviro.sled.model.DUsersBlackListModel model) {
    if (model.getUserId() != null) {
      values.put(DUsersBlackListModel_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull(DUsersBlackListModel_Table.userId.getCursorKey());
    }
    if (model.getPicture() != null) {
      values.put(DUsersBlackListModel_Table.picture.getCursorKey(), model.getPicture());
    } else {
      values.putNull(DUsersBlackListModel_Table.picture.getCursorKey());
    }
    if (model.getOrgId() != null) {
      values.put(DUsersBlackListModel_Table.orgId.getCursorKey(), model.getOrgId());
    } else {
      values.putNull(DUsersBlackListModel_Table.orgId.getCursorKey());
    }
    if (model.getOrgName() != null) {
      values.put(DUsersBlackListModel_Table.orgName.getCursorKey(), model.getOrgName());
    } else {
      values.putNull(DUsersBlackListModel_Table.orgName.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(DUsersBlackListModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DUsersBlackListModel_Table.name.getCursorKey());
    }
  }

  /**
   * Uses the same binding as insert, because update and insert write the identical set of five
   * columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
           com.quaviro.sled.model.DUsersBlackListModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds the fields to positional parameters start+1 through start+5, in the column order of the
   * insert queries. For example, with start 0, userId goes to parameter 1 and name goes to
   * parameter 5. A null field is bound as NULL so that every one of the five parameters is set.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
           com.quaviro.sled.model.DUsersBlackListModel model, int start) {
    if (model.getUserId() != null) {
      statement.bindString(start + 1, model.getUserId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getPicture() != null) {
      statement.bindString(start + 2, model.getPicture());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getOrgId() != null) {
      statement.bindString(start + 3, model.getOrgId());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getOrgName() != null) {
      statement.bindString(start + 4, model.getOrgName());
    } else {
      statement.bindNull(start + 4);
    }
    if (model.getName() != null) {
      statement.bindString(start + 5, model.getName());
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, com.quaviro.sled.model.DUsersBlackListModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DUsersBlackList`(`userId`,`picture`,`orgId`,`orgName`,`name`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DUsersBlackList`(`userId`,`picture`,`orgId`,`orgName`,`name`) VALUES (?,?,?,?,?)";
  }

  /**
   * Because userId is the primary key, this form overwrites an existing row with the same userId
   * instead of failing on the key conflict.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `DUsersBlackList`(`userId`,`picture`,`orgId`,`orgName`,`name`) VALUES (?,?,?,?,?)";
  }

  /**
   * userId is the primary key; the other four columns are plain TEXT with no constraints.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DUsersBlackList`(`userId` TEXT,`picture` TEXT,`orgId` TEXT,`orgName` TEXT,`name` TEXT, PRIMARY KEY(`userId`));";
  }

  /**
   * Looks each column up by name, so a cursor from a partial projection still works.
   * getColumnIndex returns -1 for an absent column, and that field is then set to null on the
   * model, the same as for a SQL NULL. This overwrites any value the model held before.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, com.quaviro.sled.model.DUsersBlackListModel model) {
    int index_userId= cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.setUserId(cursor.getString(index_userId));
    } else {
      model.setUserId(null);
    }
    int index_picture= cursor.getColumnIndex("picture");
    if (index_picture != -1 && !cursor.isNull(index_picture)) {
      model.setPicture(cursor.getString(index_picture));
    } else {
      model.setPicture(null);
    }
    int index_orgId= cursor.getColumnIndex("orgId");
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {
      model.setOrgId(cursor.getString(index_orgId));
    } else {
      model.setOrgId(null);
    }
    int index_orgName= cursor.getColumnIndex("orgName");
    if (index_orgName != -1 && !cursor.isNull(index_orgName)) {
      model.setOrgName(cursor.getString(index_orgName));
    } else {
      model.setOrgName(null);
    }
    int index_name= cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
  }

  /**
   * Runs SELECT COUNT(*) restricted to the model's userId and reports true when at least one row
   * matches.
   */
  @Override
  public final boolean exists(com.quaviro.sled.model.DUsersBlackListModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DUsersBlackListModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  /**
   * Identifies the row by userId alone, since it is the table's only key column.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
           com.quaviro.sled.model.DUsersBlackListModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DUsersBlackListModel_Table.userId.eq(model.getUserId()));
    return clause;
  }

  @Override
  public final com.quaviro.sled.model.DUsersBlackListModel newInstance() {
    return new com.quaviro.sled.model.DUsersBlackListModel();
  }

  /**
   * Delegates to the table class, which throws IllegalArgumentException for any name that is not
   * one of the five columns.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    return DUsersBlackListModel_Table.getProperty(name);
  }
}
