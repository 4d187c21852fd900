/*
 * Does the same table mapping as the adapter, but for a ModelContainer, a name-keyed view of a
 * MultiThreadDownloadModel row. The constructor registers each column name with its Java type in
 * columnMap. Binding, cursor loading and toModel all read or write container values by those same
 * name strings. The strings must match the table's column names exactly. Key handling uses the
 * same downloadKey plus threadId pair as the adapter's primary key.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class MultiThreadDownloadModel_Container extends ModelContainerAdapter<MultiThreadDownloadModel> {

  /**
   * Registers six column types; the holder argument is not used.
   */
  public MultiThreadDownloadModel_Container(DatabaseHolder holder) {
      columnMap.put("saveFilePath", String.class);
  columnMap.put("downloadKey", String.class);
  columnMap.put("threadId", int.class);
  columnMap.put("block", long.class);
  columnMap.put("isLastBlock", boolean.class);
  columnMap.put("downloadedSize", long.class);
  }

  @Override
  public final Class<MultiThreadDownloadModel> getModelClass() {
    return MultiThreadDownloadModel.class;
  }

  @Override
  public final String getTableName() {
    return "`" +"MultiThreadDownload"+ "`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
   // A missing or null string value becomes an explicit SQL NULL rather than being left out of the
   // values.
   String modelContainersaveFilePath =  modelContainer.getStringValue("saveFilePath");
       if (modelContainersaveFilePath != null) {
      values.put(MultiThreadDownloadModel_Table.saveFilePath.getCursorKey(), modelContainersaveFilePath);
       } else {
      values.putNull(MultiThreadDownloadModel_Table.saveFilePath.getCursorKey());
       }
  String modelContainerdownloadKey =  modelContainer.getStringValue("downloadKey");
       if (modelContainerdownloadKey != null) {
      values.put(MultiThreadDownloadModel_Table.downloadKey.getCursorKey(), modelContainerdownloadKey);
       } else {
      values.putNull(MultiThreadDownloadModel_Table.downloadKey.getCursorKey());
       }
   values.put(MultiThreadDownloadModel_Table.threadId.getCursorKey(), modelContainer.getIntValue("threadId"));
   values.put(MultiThreadDownloadModel_Table.block.getCursorKey(), modelContainer.getLngValue("block"));
   // The flag goes into ContentValues as a Boolean here rather than as the 1/0 integer the
   // statement path binds.
   values.put(MultiThreadDownloadModel_Table.isLastBlock.getCursorKey(), modelContainer.getBoolValue("isLastBlock"));
   values.put(MultiThreadDownloadModel_Table.downloadedSize.getCursorKey(), modelContainer.getLngValue("downloadedSize"));
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
    // Updates reuse the insert values, key columns included.
    bindToInsertValues(values, modelContainer);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer, int start) {
     String modelContainersaveFilePath = modelContainer.getStringValue("saveFilePath");
     if (modelContainersaveFilePath != null) {
      statement.bindString(start + 1, modelContainersaveFilePath);
    } else {
      statement.bindNull(start + 1);
    }
     String modelContainerdownloadKey = modelContainer.getStringValue("downloadKey");
     if (modelContainerdownloadKey != null) {
      statement.bindString(start + 2, modelContainerdownloadKey);
    } else {
      statement.bindNull(start + 2);
    }
      statement.bindLong(start + 3, modelContainer.getIntValue("threadId"));
      statement.bindLong(start + 4, modelContainer.getLngValue("block"));
      // Converted to 1 or 0 for the INTEGER column.
      statement.bindLong(start + 5, modelContainer.getBoolValue("isLastBlock") ? 1 : 0);
      statement.bindLong(start + 6, modelContainer.getLngValue("downloadedSize"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
    // Offset 0 aligns the indices with the insert query's placeholders.
    bindToInsertStatement(statement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<MultiThreadDownloadModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    // True when at least one row matches both key values taken from the container.
    return new Select(Method.count()).from(MultiThreadDownloadModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    // Key values are read by column name, so a container without them builds a clause on whatever
    // getStringValue and getIntValue return.
    clause.and(MultiThreadDownloadModel_Table.downloadKey.eq(modelContainer.getStringValue("downloadKey")));
    clause.and(MultiThreadDownloadModel_Table.threadId.eq(modelContainer.getIntValue("threadId")));
    return clause;
  }

  @Override
  public final MultiThreadDownloadModel toModel(
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
    // Builds a new model on each call, copying all six values out of the container.
    MultiThreadDownloadModel multiThreadDownloadModel = new MultiThreadDownloadModel();
  multiThreadDownloadModel.setSaveFilePath(
      modelContainer.getStringValue("saveFilePath"));
  multiThreadDownloadModel.setDownloadKey(
      modelContainer.getStringValue("downloadKey"));
  multiThreadDownloadModel.setThreadId(
      modelContainer.getIntValue("threadId"));
  multiThreadDownloadModel.setBlock(
      modelContainer.getLngValue("block"));
  multiThreadDownloadModel.setLastBlock(
      modelContainer.getBoolValue("isLastBlock"));
  multiThreadDownloadModel.setDownloadedSize(
      modelContainer.getLngValue("downloadedSize"));
  return multiThreadDownloadModel;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
    // Values present in the cursor are copied as read; an absent (index -1) or NULL column gets
    // putDefault for that name instead.
    int indexsaveFilePath = cursor.getColumnIndex("saveFilePath");
        if (indexsaveFilePath != -1 && !cursor.isNull(indexsaveFilePath)) {
      modelContainer.put("saveFilePath", cursor.getString(indexsaveFilePath));
        } else {
      modelContainer.putDefault("saveFilePath");
        }
  int indexdownloadKey = cursor.getColumnIndex("downloadKey");
        if (indexdownloadKey != -1 && !cursor.isNull(indexdownloadKey)) {
      modelContainer.put("downloadKey", cursor.getString(indexdownloadKey));
        } else {
      modelContainer.putDefault("downloadKey");
        }
  int indexthreadId = cursor.getColumnIndex("threadId");
        if (indexthreadId != -1 && !cursor.isNull(indexthreadId)) {
      modelContainer.put("threadId", cursor.getInt(indexthreadId));
        } else {
      modelContainer.putDefault("threadId");
        }
  int indexblock = cursor.getColumnIndex("block");
        if (indexblock != -1 && !cursor.isNull(indexblock)) {
      modelContainer.put("block", cursor.getLong(indexblock));
        } else {
      modelContainer.putDefault("block");
        }
  int indexisLastBlock = cursor.getColumnIndex("isLastBlock");
        if (indexisLastBlock != -1 && !cursor.isNull(indexisLastBlock)) {
      // Stored as the raw integer from the cursor, not turned into a boolean as the adapter's
      // loadFromCursor does.
      modelContainer.put("isLastBlock", cursor.getInt(indexisLastBlock));
        } else {
      modelContainer.putDefault("isLastBlock");
        }
  int indexdownloadedSize = cursor.getColumnIndex("downloadedSize");
        if (indexdownloadedSize != -1 && !cursor.isNull(indexdownloadedSize)) {
      modelContainer.put("downloadedSize", cursor.getLong(indexdownloadedSize));
        } else {
      modelContainer.putDefault("downloadedSize");
        }
  }

  @Override
  public final ForeignKeyContainer<MultiThreadDownloadModel> toForeignKeyContainer(
      MultiThreadDownloadModel model) {
    // Holds only the two primary-key columns, enough to identify the referenced row.
    ForeignKeyContainer<MultiThreadDownloadModel> modelForeignKeyContainer = new ForeignKeyContainer<MultiThreadDownloadModel> (MultiThreadDownloadModel.class);
  modelForeignKeyContainer.put(MultiThreadDownloadModel_Table.downloadKey, model.getDownloadKey());
  modelForeignKeyContainer.put(MultiThreadDownloadModel_Table.threadId, model.getThreadId());
  return modelForeignKeyContainer;
  }
}
