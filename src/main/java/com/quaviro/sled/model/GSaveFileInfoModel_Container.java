/*
 * Lets DBFlow save and load FileInfo rows through a ModelContainer, a holder of values keyed by
 * column name, instead of a GSaveFileInfoModel object. It follows the same scheme as the model
 * adapter: the same three columns in the order localPath, fileName, size, and the same
 * localPath-only key. Every value is read from the container with getStringValue or getLngValue
 * and loaded back with put or putDefault. toModel turns a filled container into a model, and
 * toForeignKeyContainer builds a container that holds only the key. Column names are plain strings
 * here, so they must match those in GSaveFileInfoModel_Table.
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

public class GSaveFileInfoModel_Container extends ModelContainerAdapter<GSaveFileInfoModel> {
  public GSaveFileInfoModel_Container(DatabaseHolder holder) {
    // Records each column's Java type by name. size maps to the primitive long class rather than
    // to Long.
    columnMap.put("localPath", String.class);
    columnMap.put("fileName", String.class);
    columnMap.put("size", Long.TYPE);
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
  public final void bindToInsertValues(ContentValues values, ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    // The container is read by bare column name. A value that comes back null is written as SQL
    // NULL.
    String localPathModelContainerValue = modelContainer.getStringValue("localPath");
    if (localPathModelContainerValue != null) {
      values.put(GSaveFileInfoModel_Table.localPath.getCursorKey(), localPathModelContainerValue);
    } else {
      values.putNull(GSaveFileInfoModel_Table.localPath.getCursorKey());
    }

    String fileNameModelContainerValue = modelContainer.getStringValue("fileName");
    if (fileNameModelContainerValue != null) {
      values.put(GSaveFileInfoModel_Table.fileName.getCursorKey(), fileNameModelContainerValue);
    } else {
      values.putNull(GSaveFileInfoModel_Table.fileName.getCursorKey());
    }

    // size is passed on as getLngValue returns it, with no null branch, unlike the two text
    // columns.
    values.put(GSaveFileInfoModel_Table.size.getCursorKey(), modelContainer.getLngValue("size"));
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    // An update writes the same three values as an insert, key included.
    bindToInsertValues(values, modelContainer);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<GSaveFileInfoModel, ?> modelContainer, int start) {
    String localPathModelContainerValue = modelContainer.getStringValue("localPath");
    if (localPathModelContainerValue != null) {
      // Parameter positions start+1 to start+3 must follow the column order localPath, fileName,
      // size used by the FileInfo insert queries.
      statement.bindString(start + 1, localPathModelContainerValue);
    } else {
      statement.bindNull(start + 1);
    }

    String fileNameModelContainerValue = modelContainer.getStringValue("fileName");
    if (fileNameModelContainerValue != null) {
      statement.bindString(start + 2, fileNameModelContainerValue);
    } else {
      statement.bindNull(start + 2);
    }

    statement.bindLong(start + 3, modelContainer.getLngValue("size"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    bindToInsertStatement(statement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<GSaveFileInfoModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    // True when at least one FileInfo row has the container's localPath.
    return new Select(Method.count()).from(GSaveFileInfoModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only localPath identifies a row, matching PRIMARY KEY(localPath) in the table definition.
    clause.and(GSaveFileInfoModel_Table.localPath.eq(modelContainer.getStringValue("localPath")));
    return clause;
  }

  @Override
  public final GSaveFileInfoModel toModel(ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    // Builds a new model on each call and copies the three container values into it.
    GSaveFileInfoModel model = new GSaveFileInfoModel();
    model.localPath = modelContainer.getStringValue("localPath");
    model.fileName = modelContainer.getStringValue("fileName");
    model.size = modelContainer.getLngValue("size");
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<GSaveFileInfoModel, ?> modelContainer) {
    // A column missing from the cursor (index -1) or holding NULL gets putDefault instead of a
    // cursor value. As a result, each of the three names gets either a put or a putDefault call on
    // every load.
    int index_localPath = cursor.getColumnIndex("localPath");
    if (index_localPath != -1 && !cursor.isNull(index_localPath)) {
      modelContainer.put("localPath", cursor.getString(index_localPath));
    } else {
      modelContainer.putDefault("localPath");
    }

    int index_fileName = cursor.getColumnIndex("fileName");
    if (index_fileName != -1 && !cursor.isNull(index_fileName)) {
      modelContainer.put("fileName", cursor.getString(index_fileName));
    } else {
      modelContainer.putDefault("fileName");
    }

    int index_size = cursor.getColumnIndex("size");
    if (index_size != -1 && !cursor.isNull(index_size)) {
      modelContainer.put("size", cursor.getLong(index_size));
    } else {
      modelContainer.putDefault("size");
    }
  }

  @Override
  public final ForeignKeyContainer<GSaveFileInfoModel> toForeignKeyContainer(
      GSaveFileInfoModel model) {
    // Only the key column goes into the foreign-key container, so a reference built from it
    // carries localPath but not fileName or size.
    ForeignKeyContainer<GSaveFileInfoModel> foreignKeyContainer = new ForeignKeyContainer<>(GSaveFileInfoModel.class);
    foreignKeyContainer.put(GSaveFileInfoModel_Table.localPath, model.localPath);
    return foreignKeyContainer;
  }
}
