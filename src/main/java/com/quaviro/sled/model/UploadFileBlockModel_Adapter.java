/*
 * Maps UploadFileBlockModel to and from the SQLite table UploadFileBlock for DBFlow, which calls
 * these methods when it inserts, updates, loads or checks a row. Writes go either through
 * ContentValues keyed by column name or through a prepared statement bound by position. Both paths
 * cover the same eleven columns, in the same order as the column list in the insert queries. Reads
 * look up each column by name in the cursor. Row identity rests on blockId alone: it is the
 * table's primary key and the only column in getPrimaryConditionClause, which exists also uses.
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

public final class UploadFileBlockModel_Adapter extends ModelAdapter<UploadFileBlockModel> {
  /**
   * Creates an instance of adapter with the specified {@link DatabaseHolder}
   *
   * @param holder
   */
  public UploadFileBlockModel_Adapter(DatabaseHolder holder) {
  }

  public final Class<UploadFileBlockModel> getModelClass() {
    return UploadFileBlockModel.class;
  }

  public final String getTableName() {
    return "`UploadFileBlock`";
  }

  /**
   * Returns the same eleven columns that UploadFileBlockModel_Table lists, in insert order.
   */
  public final IProperty[] getAllColumnProperties() {
    return UploadFileBlockModel_Table.getAllColumnProperties();
  }

  /**
   * A String field that is null gets an explicit SQL NULL, so its key is still present. The int
   * and long fields are always written, a default 0 included.
   */
  public final void bindToInsertValues(ContentValues values,
      UploadFileBlockModel model) {
    if (model.blockId != null) {
      values.put(UploadFileBlockModel_Table.blockId.getCursorKey(), model.blockId);
    } else  {
      values.putNull(UploadFileBlockModel_Table.blockId.getCursorKey());
    }

    if (model.dataId != null) {
      values.put(UploadFileBlockModel_Table.dataId.getCursorKey(), model.dataId);
    } else  {
      values.putNull(UploadFileBlockModel_Table.dataId.getCursorKey());
    }

    values.put(UploadFileBlockModel_Table.version.getCursorKey(), model.version);

    if (model.strongHash != null) {
      values.put(UploadFileBlockModel_Table.strongHash.getCursorKey(), model.strongHash);
    } else  {
      values.putNull(UploadFileBlockModel_Table.strongHash.getCursorKey());
    }

    values.put(UploadFileBlockModel_Table.weakHash.getCursorKey(), model.weakHash);

    if (model.tempFilePath != null) {
      values.put(UploadFileBlockModel_Table.tempFilePath.getCursorKey(), model.tempFilePath);
    } else  {
      values.putNull(UploadFileBlockModel_Table.tempFilePath.getCursorKey());
    }

    values.put(UploadFileBlockModel_Table.localOrder.getCursorKey(), model.localOrder);

    values.put(UploadFileBlockModel_Table.size.getCursorKey(), model.size);

    if (model.sourceFilePath != null) {
      values.put(UploadFileBlockModel_Table.sourceFilePath.getCursorKey(), model.sourceFilePath);
    } else  {
      values.putNull(UploadFileBlockModel_Table.sourceFilePath.getCursorKey());
    }

    values.put(UploadFileBlockModel_Table.state.getCursorKey(), model.state);

    if (model.uploadBlockId != null) {
      values.put(UploadFileBlockModel_Table.uploadBlockId.getCursorKey(), model.uploadBlockId);
    } else  {
      values.putNull(UploadFileBlockModel_Table.uploadBlockId.getCursorKey());
    }

  }

  /**
   * Updates reuse the insert mapping, so every column, blockId included, is written on each
   * update.
   */
  public final void bindToContentValues(ContentValues values,
      UploadFileBlockModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Positions run from start plus one through start plus eleven and must follow the column order
   * of getInsertStatementQuery. With start 0, blockId binds to the first ? and uploadBlockId to
   * the eleventh. Adding or reordering a column means changing both this method and the query
   * strings.
   */
  public final void bindToInsertStatement(DatabaseStatement statement,
      UploadFileBlockModel model, int start) {
    if (model.blockId != null) {
      statement.bindString(start + 1, model.blockId);
    } else  {
      statement.bindNull(start + 1);
    }

    if (model.dataId != null) {
      statement.bindString(start + 2, model.dataId);
    } else  {
      statement.bindNull(start + 2);
    }

    // version, localOrder and state are ints widened to long for binding.
    statement.bindLong(start + 3, model.version);

    if (model.strongHash != null) {
      statement.bindString(start + 4, model.strongHash);
    } else  {
      statement.bindNull(start + 4);
    }

    statement.bindLong(start + 5, model.weakHash);

    if (model.tempFilePath != null) {
      statement.bindString(start + 6, model.tempFilePath);
    } else  {
      statement.bindNull(start + 6);
    }

    statement.bindLong(start + 7, model.localOrder);

    statement.bindLong(start + 8, model.size);

    if (model.sourceFilePath != null) {
      statement.bindString(start + 9, model.sourceFilePath);
    } else  {
      statement.bindNull(start + 9);
    }

    statement.bindLong(start + 10, model.state);

    if (model.uploadBlockId != null) {
      statement.bindString(start + 11, model.uploadBlockId);
    } else  {
      statement.bindNull(start + 11);
    }

  }

  /**
   * Binds from position 1, because start is 0.
   */
  public final void bindToStatement(DatabaseStatement statement,
      UploadFileBlockModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  public final String getInsertStatementQuery() {
    return "INSERT INTO `UploadFileBlock`(`blockId`,`dataId`,`version`,`strongHash`,`weakHash`,`tempFilePath`,`localOrder`,`size`,`sourceFilePath`,`state`,`uploadBlockId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Returns the same text as getInsertStatementQuery, so a column change must be made in both.
   */
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UploadFileBlock`(`blockId`,`dataId`,`version`,`strongHash`,`weakHash`,`tempFilePath`,`localOrder`,`size`,`sourceFilePath`,`state`,`uploadBlockId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Because blockId is the primary key, inserting a block whose blockId already exists replaces
   * that row instead of failing.
   */
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `UploadFileBlock`(`blockId`,`dataId`,`version`,`strongHash`,`weakHash`,`tempFilePath`,`localOrder`,`size`,`sourceFilePath`,`state`,`uploadBlockId`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS leaves an existing table untouched, so a column added to this text does not
   * reach a table that was already created. Only blockId is declared as a key, and no other column
   * carries a constraint.
   */
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `UploadFileBlock`(`blockId` TEXT,`dataId` TEXT,`version` INTEGER,`strongHash` TEXT,`weakHash` INTEGER,`tempFilePath` TEXT,`localOrder` INTEGER,`size` INTEGER,`sourceFilePath` TEXT,`state` INTEGER,`uploadBlockId` TEXT, PRIMARY KEY(`blockId`));";
  }

  /**
   * Columns are found by name, so the order of columns in the cursor does not matter. A column
   * missing from the cursor (index -1) or holding NULL resets the field to null or 0 instead of
   * leaving the old value, which matters when a model instance is reused. For example, a cursor
   * without weakHash leaves weakHash at 0.
   */
  public final void loadFromCursor(Cursor cursor, UploadFileBlockModel model) {
    int index_blockId = cursor.getColumnIndex("blockId");
    if (index_blockId != -1 && !cursor.isNull(index_blockId)) {
      model.blockId = cursor.getString(index_blockId);
    } else {
      model.blockId = null;
    }

    int index_dataId = cursor.getColumnIndex("dataId");
    if (index_dataId != -1 && !cursor.isNull(index_dataId)) {
      model.dataId = cursor.getString(index_dataId);
    } else {
      model.dataId = null;
    }

    int index_version = cursor.getColumnIndex("version");
    if (index_version != -1 && !cursor.isNull(index_version)) {
      model.version = cursor.getInt(index_version);
    } else {
      model.version = 0;
    }

    int index_strongHash = cursor.getColumnIndex("strongHash");
    if (index_strongHash != -1 && !cursor.isNull(index_strongHash)) {
      model.strongHash = cursor.getString(index_strongHash);
    } else {
      model.strongHash = null;
    }

    int index_weakHash = cursor.getColumnIndex("weakHash");
    if (index_weakHash != -1 && !cursor.isNull(index_weakHash)) {
      model.weakHash = cursor.getLong(index_weakHash);
    } else {
      model.weakHash = 0;
    }

    int index_tempFilePath = cursor.getColumnIndex("tempFilePath");
    if (index_tempFilePath != -1 && !cursor.isNull(index_tempFilePath)) {
      model.tempFilePath = cursor.getString(index_tempFilePath);
    } else {
      model.tempFilePath = null;
    }

    int index_localOrder = cursor.getColumnIndex("localOrder");
    if (index_localOrder != -1 && !cursor.isNull(index_localOrder)) {
      model.localOrder = cursor.getInt(index_localOrder);
    } else {
      model.localOrder = 0;
    }

    int index_size = cursor.getColumnIndex("size");
    if (index_size != -1 && !cursor.isNull(index_size)) {
      model.size = cursor.getLong(index_size);
    } else {
      model.size = 0;
    }

    int index_sourceFilePath = cursor.getColumnIndex("sourceFilePath");
    if (index_sourceFilePath != -1 && !cursor.isNull(index_sourceFilePath)) {
      model.sourceFilePath = cursor.getString(index_sourceFilePath);
    } else {
      model.sourceFilePath = null;
    }

    int index_state = cursor.getColumnIndex("state");
    if (index_state != -1 && !cursor.isNull(index_state)) {
      model.state = cursor.getInt(index_state);
    } else {
      model.state = 0;
    }

    int index_uploadBlockId = cursor.getColumnIndex("uploadBlockId");
    if (index_uploadBlockId != -1 && !cursor.isNull(index_uploadBlockId)) {
      model.uploadBlockId = cursor.getString(index_uploadBlockId);
    } else {
      model.uploadBlockId = null;
    }

  }

  /**
   * Counts rows with the same blockId, so differences in any other field do not affect the result.
   */
  public final boolean exists(UploadFileBlockModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(UploadFileBlockModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Compares blockId only, matching the primary key declared in getCreationQuery.
   */
  public final ConditionGroup getPrimaryConditionClause(UploadFileBlockModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(UploadFileBlockModel_Table.blockId.eq(model.blockId));
    return clause;
  }

  public final UploadFileBlockModel newInstance() {
    return new UploadFileBlockModel();
  }

  /**
   * Delegates to the name lookup in UploadFileBlockModel_Table, which throws for an unknown
   * column.
   */
  public final BaseProperty getProperty(String name) {
    return UploadFileBlockModel_Table.getProperty(name);
  }
}
