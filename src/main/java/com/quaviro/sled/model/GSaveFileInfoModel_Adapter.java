/*
 * Maps GSaveFileInfoModel objects to rows of the FileInfo SQLite table and back, for DBFlow's
 * ModelAdapter. Writes go through bindToInsertValues or bindToInsertStatement, which both emit
 * localPath, fileName and size in one fixed order that matches the column list of the three INSERT
 * queries. Reads go through loadFromCursor. A row's identity is localPath alone, the table's
 * primary key, and getPrimaryConditionClause turns it into the WHERE clause that exists uses.
 * Column metadata comes from GSaveFileInfoModel_Table.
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

public final class GSaveFileInfoModel_Adapter extends ModelAdapter<GSaveFileInfoModel> {
  public GSaveFileInfoModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<GSaveFileInfoModel> getModelClass() {
    return GSaveFileInfoModel.class;
  }

  @Override
  public final String getTableName() {
    return "`FileInfo`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return GSaveFileInfoModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, GSaveFileInfoModel model) {
    // A null string is written as SQL NULL instead of being passed to put. size is written below
    // with no null branch.
    if (model.localPath != null) {
      values.put(GSaveFileInfoModel_Table.localPath.getCursorKey(), model.localPath);
    } else {
      values.putNull(GSaveFileInfoModel_Table.localPath.getCursorKey());
    }

    if (model.fileName != null) {
      values.put(GSaveFileInfoModel_Table.fileName.getCursorKey(), model.fileName);
    } else {
      values.putNull(GSaveFileInfoModel_Table.fileName.getCursorKey());
    }

    values.put(GSaveFileInfoModel_Table.size.getCursorKey(), model.size);
  }

  @Override
  public final void bindToContentValues(ContentValues values, GSaveFileInfoModel model) {
    // Update values are the same set as insert values, so an update also rewrites localPath, the
    // key column.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GSaveFileInfoModel model,
      int start) {
    // Placeholders are 1-based and shifted by start. With start 0, localPath binds to ?1, fileName
    // to ?2 and size to ?3, which is the column order in getInsertStatementQuery. Reordering
    // either side would store values under the wrong columns.
    if (model.localPath != null) {
      statement.bindString(start + 1, model.localPath);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.fileName != null) {
      statement.bindString(start + 2, model.fileName);
    } else {
      statement.bindNull(start + 2);
    }

    statement.bindLong(start + 3, model.size);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, GSaveFileInfoModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FileInfo`(`localPath`,`fileName`,`size`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `FileInfo`(`localPath`,`fileName`,`size`) VALUES (?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // localPath is the primary key, so SQLite deletes any existing row with the same localPath and
    // then inserts this one.
    return "INSERT OR REPLACE INTO `FileInfo`(`localPath`,`fileName`,`size`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the statement do nothing when the table is already there, so a change to
    // this definition does not alter an existing table.
    return "CREATE TABLE IF NOT EXISTS `FileInfo`(`localPath` TEXT,`fileName` TEXT,`size` INTEGER, PRIMARY KEY(`localPath`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, GSaveFileInfoModel model) {
    // Columns are looked up by name, so a cursor may omit some of them. A missing column (index
    // -1) or a NULL value sets the string fields to null and size to 0, replacing whatever the
    // model held before.
    int index_localPath = cursor.getColumnIndex("localPath");
    if (index_localPath != -1 && !cursor.isNull(index_localPath)) {
      model.localPath = cursor.getString(index_localPath);
    } else {
      model.localPath = null;
    }

    int index_fileName = cursor.getColumnIndex("fileName");
    if (index_fileName != -1 && !cursor.isNull(index_fileName)) {
      model.fileName = cursor.getString(index_fileName);
    } else {
      model.fileName = null;
    }

    int index_size = cursor.getColumnIndex("size");
    if (index_size != -1 && !cursor.isNull(index_size)) {
      model.size = cursor.getLong(index_size);
    } else {
      model.size = 0;
    }
  }

  @Override
  public final boolean exists(GSaveFileInfoModel model, DatabaseWrapper wrapper) {
    // Counts the rows whose localPath equals the model's and returns true for any count above
    // zero.
    return new Select(Method.count()).from(GSaveFileInfoModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(GSaveFileInfoModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(GSaveFileInfoModel_Table.localPath.eq(model.localPath));
    return clause;
  }

  @Override
  public final GSaveFileInfoModel newInstance() {
    return new GSaveFileInfoModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return GSaveFileInfoModel_Table.getProperty(name);
  }
}
