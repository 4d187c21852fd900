/*
 * Maps UdsModule objects to and from rows of the `uds_modules` SQLite table for DBFlow's
 * ModelAdapter. Writes go through bindToInsertValues or bindToInsertStatement. Both place the
 * seven fields in one fixed column order, which must match the INSERT query strings and
 * UdsModule_Table.getAllColumnProperties. Reads go through loadFromCursor. Row identity rests on
 * the id column alone: getPrimaryConditionClause builds the id match, and exists reuses it to
 * count rows. Cursor keys and per-name property lookup come from UdsModule_Table, so a column
 * change has to be made there, in the SQL strings here, and in the bind and load methods together.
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

public final class UdsModule_Adapter extends ModelAdapter<UdsModule> {

  /**
   * The holder argument is not used, and the adapter keeps no state of its own.
   */
  public UdsModule_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<UdsModule> getModelClass() {
    return UdsModule.class;
  }

  @Override
  public final String getTableName() {
    return "`uds_modules`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return UdsModule_Table.getAllColumnProperties();
  }

  /**
   * A null string field is stored as an explicit null entry under its key rather than left out, so
   * the values always carry all seven columns. type and orderNo are primitives and are written as
   * they are, for example 0 when never set.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, UdsModule model) {
    if (model.getId() != null) {
      values.put(UdsModule_Table.id.getCursorKey(), model.getId());
    } else {
      values.putNull(UdsModule_Table.id.getCursorKey());
    }
    if (model.getDescription() != null) {
      values.put(UdsModule_Table.description.getCursorKey(), model.getDescription());
    } else {
      values.putNull(UdsModule_Table.description.getCursorKey());
    }
    if (model.getCode() != null) {
      values.put(UdsModule_Table.code.getCursorKey(), model.getCode());
    } else {
      values.putNull(UdsModule_Table.code.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(UdsModule_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(UdsModule_Table.name.getCursorKey());
    }
    if (model.getIcon() != null) {
      values.put(UdsModule_Table.icon.getCursorKey(), model.getIcon());
    } else {
      values.putNull(UdsModule_Table.icon.getCursorKey());
    }
    values.put(UdsModule_Table.type.getCursorKey(), model.getType());
    values.put(UdsModule_Table.orderNo.getCursorKey(), model.getOrderNo());
  }

  /**
   * Update values are the same as insert values, id included.
   */
  @Override
  public final void bindToContentValues(ContentValues values, UdsModule model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds positions start+1 to start+7 in the order id, description, code, name, icon, type,
   * orderNo, which is the column order of the INSERT queries. start shifts every position: with
   * start 0, id goes to 1 and orderNo to 7. A null string is bound with bindNull so the
   * placeholder still receives a value.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UdsModule model,
                                    int start) {
    if (model.getId() != null) {
      statement.bindString(start + 1, model.getId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getDescription() != null) {
      statement.bindString(start + 2, model.getDescription());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getCode() != null) {
      statement.bindString(start + 3, model.getCode());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getName() != null) {
      statement.bindString(start + 4, model.getName());
    } else {
      statement.bindNull(start + 4);
    }
    if (model.getIcon() != null) {
      statement.bindString(start + 5, model.getIcon());
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6,model.getType());
    statement.bindLong(start + 7,model.getOrderNo());
  }

  /**
   * Offset 0 makes the seven placeholders fill from position 1.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, UdsModule model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `uds_modules`(`id`,`description`,`code`,`name`,`icon`,`type`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `uds_modules`(`id`,`description`,`code`,`name`,`icon`,`type`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  /**
   * id is the primary key, so SQLite replaces an existing row with the same id here instead of
   * failing on the conflict.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `uds_modules`(`id`,`description`,`code`,`name`,`icon`,`type`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  /**
   * id is the only key column, and no column is declared NOT NULL.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `uds_modules`(`id` TEXT,`description` TEXT,`code` TEXT,`name` TEXT,`icon` TEXT,`type` INTEGER,`orderNo` INTEGER, PRIMARY KEY(`id`));";
  }

  /**
   * Columns are found by name, so the cursor may list them in any order. A column missing from the
   * cursor (index -1) or holding SQL NULL sets a string field to null and type or orderNo to 0.
   * Loading a cursor that selects only some columns therefore resets the fields it did not select.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, UdsModule model) {
    int indexid = cursor.getColumnIndex("id");
    if(indexid != -1 && !cursor.isNull(indexid)) {
      model.setId(cursor.getString(indexid));
    } else {
      model.setId(null);
    }
    int indexdescription = cursor.getColumnIndex("description");
    if(indexdescription != -1 && !cursor.isNull(indexdescription)) {
      model.setDescription(cursor.getString(indexdescription));
    } else {
      model.setDescription(null);
    }
    int indexcode = cursor.getColumnIndex("code");
    if(indexcode != -1 && !cursor.isNull(indexcode)) {
      model.setCode(cursor.getString(indexcode));
    } else {
      model.setCode(null);
    }
    int indexname = cursor.getColumnIndex("name");
    if(indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }
    int indexicon = cursor.getColumnIndex("icon");
    if(indexicon != -1 && !cursor.isNull(indexicon)) {
      model.setIcon(cursor.getString(indexicon));
    } else {
      model.setIcon(null);
    }
    int indextype = cursor.getColumnIndex("type");
    if(indextype != -1 && !cursor.isNull(indextype)) {
      model.setType(cursor.getInt(indextype));
    } else {
      model.setType(0);
    }
    int indexorderNo = cursor.getColumnIndex("orderNo");
    if(indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
      model.setOrderNo(cursor.getInt(indexorderNo));
    } else {
      model.setOrderNo(0);
    }
  }

  /**
   * Counts the rows that match the model's id, and reports the row as existing when that count is
   * above zero.
   */
  @Override
  public final boolean exists(UdsModule model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(UdsModule.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(UdsModule model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(UdsModule_Table.id.eq(model.getId()));
    return clause;
  }

  @Override
  public final UdsModule newInstance() {
    return new UdsModule();
  }

  /**
   * Delegates to UdsModule_Table.getProperty, which throws IllegalArgumentException for a name
   * that is not a column of this table.
   */
  @Override
  public final BaseProperty getProperty(String columnName) {
    return UdsModule_Table.getProperty(columnName);
  }
}
