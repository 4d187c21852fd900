/*
 * Maps MultiThreadDownloadModel to the MultiThreadDownload table for DBFlow. Writes go through
 * ContentValues or through statement parameters bound in a fixed column order. Reads fill a model
 * from a Cursor, column by column. Existence checks count rows matching the downloadKey plus
 * threadId primary key. The column order in the three insert queries must match the positions used
 * in bindToInsertStatement, or values land in the wrong columns.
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

public final class MultiThreadDownloadModel_Adapter extends ModelAdapter<MultiThreadDownloadModel> {
  /**
   * The holder argument is not used.
   */
  public MultiThreadDownloadModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<MultiThreadDownloadModel> getModelClass() {
    return MultiThreadDownloadModel.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the table name as a SQLite identifier, matching the quoted name in the SQL
    // strings below.
    return "`" +"MultiThreadDownload"+ "`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return MultiThreadDownloadModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MultiThreadDownloadModel model) {
   // Null strings are written as explicit SQL NULLs, while the primitive columns are always
   // written with their current values.
   if (model.getSaveFilePath() != null) {
      values.put(MultiThreadDownloadModel_Table.saveFilePath.getCursorKey(), model.getSaveFilePath());
    } else {
      values.putNull(MultiThreadDownloadModel_Table.saveFilePath.getCursorKey()); }

  if (model.getDownloadKey() != null) {
      values.put(MultiThreadDownloadModel_Table.downloadKey.getCursorKey(), model.getDownloadKey());
    } else {
      values.putNull(MultiThreadDownloadModel_Table.downloadKey.getCursorKey()); }

    values.put(MultiThreadDownloadModel_Table.threadId.getCursorKey(), model.getThreadId());
   values.put(MultiThreadDownloadModel_Table.block.getCursorKey(), model.getBlock());
  // SQLite has no boolean type, so the flag is stored as the integer 1 or 0.
  values.put(MultiThreadDownloadModel_Table.isLastBlock.getCursorKey(), model.isLastBlock() ? 1 :0);
   values.put(MultiThreadDownloadModel_Table.downloadedSize.getCursorKey(), model.getDownloadedSize());
  }

  @Override
  public final void bindToContentValues(ContentValues values, MultiThreadDownloadModel model) {
    // Updates bind exactly the same six columns as inserts, key columns included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MultiThreadDownloadModel model, int start) {
      if (model.getSaveFilePath() != null) {
      statement.bindString(start + 1, model.getSaveFilePath());
    } else {
      statement.bindNull(start + 1); }
      if (model.getDownloadKey() != null) {
      statement.bindString(start + 2, model.getDownloadKey());
    } else {
      statement.bindNull(start + 2); }
      statement.bindLong(start + 3, model.getThreadId());
      statement.bindLong(start + 4, model.getBlock());
      statement.bindLong(start + 5, model.isLastBlock() ? 1 : 0);
      statement.bindLong(start + 6, model.getDownloadedSize());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, MultiThreadDownloadModel model) {
    // Offset 0 makes the indices line up directly with the placeholders of the insert query.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `MultiThreadDownload`(`saveFilePath`,`downloadKey`,`threadId`,`block`,`isLastBlock`,`downloadedSize`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MultiThreadDownload`(`saveFilePath`,`downloadKey`,`threadId`,`block`,`isLastBlock`,`downloadedSize`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Replaces any existing row with the same downloadKey and threadId, because of the composite
    // primary key.
    return "INSERT OR REPLACE INTO `MultiThreadDownload`(`saveFilePath`,`downloadKey`,`threadId`,`block`,`isLastBlock`,`downloadedSize`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite primary key lets the database hold only one row per download key and thread.
    return "CREATE TABLE IF NOT EXISTS `MultiThreadDownload`(`saveFilePath` TEXT,`downloadKey` TEXT,`threadId` INTEGER,`block` INTEGER,`isLastBlock` INTEGER,`downloadedSize` INTEGER, PRIMARY KEY(`downloadKey`,`threadId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, MultiThreadDownloadModel model) {
          int indexsaveFilePath = cursor.getColumnIndex("saveFilePath");
        if (indexsaveFilePath != -1 && !cursor.isNull(indexsaveFilePath)) {
      model.setSaveFilePath(cursor.getString(indexsaveFilePath)); } else {
      model.setSaveFilePath(null); }
  int indexdownloadKey = cursor.getColumnIndex("downloadKey");
        if (indexdownloadKey != -1 && !cursor.isNull(indexdownloadKey)) {
      model.setDownloadKey(cursor.getString(indexdownloadKey)); } else {
      model.setDownloadKey(null); }
  int indexthreadId = cursor.getColumnIndex("threadId");
        if (indexthreadId != -1 && !cursor.isNull(indexthreadId)) {
      model.setThreadId(cursor.getInt(indexthreadId)); } else {
      model.setThreadId(0); }
  int indexblock = cursor.getColumnIndex("block");
        if (indexblock != -1 && !cursor.isNull(indexblock)) {
      model.setBlock(cursor.getLong(indexblock)); } else {
      model.setBlock(0); }
  int indexisLastBlock = cursor.getColumnIndex("isLastBlock");
        if (indexisLastBlock != -1 && !cursor.isNull(indexisLastBlock)) {
      // Only a stored 1 reads back as true; any other value, for example 2, gives false.
      model.setLastBlock(cursor.getInt(indexisLastBlock) == 1); } else {
      model.setLastBlock(false); }
  int indexdownloadedSize = cursor.getColumnIndex("downloadedSize");
        if (indexdownloadedSize != -1 && !cursor.isNull(indexdownloadedSize)) {
      model.setDownloadedSize(cursor.getLong(indexdownloadedSize)); } else {
      model.setDownloadedSize(0); }
  }

  @Override
  public final boolean exists(MultiThreadDownloadModel model, DatabaseWrapper wrapper) {
    // Counts rows matching the key clause, so it is true for one or more matches.
    return new Select(Method.count()).from(MultiThreadDownloadModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(MultiThreadDownloadModel model) {
    // Both key parts are ANDed together, so a row matches only when download key and thread id are
    // both equal.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(MultiThreadDownloadModel_Table.downloadKey.eq(model.getDownloadKey()));
    clause.and(MultiThreadDownloadModel_Table.threadId.eq(model.getThreadId()));
    return clause;
  }

  @Override
  public final MultiThreadDownloadModel newInstance() {
    // Fields start at Java defaults until loadFromCursor fills them.
    return new MultiThreadDownloadModel() ;
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return MultiThreadDownloadModel_Table.getProperty(name);
  }
}
