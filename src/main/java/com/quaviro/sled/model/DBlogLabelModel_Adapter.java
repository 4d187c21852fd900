/*
 * Maps DBlogLabelModel objects to and from the BlogLabelModel table for the database library.
 * Writes go through either ContentValues or a prepared statement whose seven placeholders follow
 * the column order labelId, labelName, labelOrder, naviType, isSystem, isTab, labelDescription.
 * Reads copy a cursor row back into a model field by field. labelId is the primary key, so
 * existence checks and insert-or-replace both key on it alone. The style field has no column, so
 * it is neither written nor restored, and a loaded label keeps the default style of 0.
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

public final class DBlogLabelModel_Adapter extends ModelAdapter<DBlogLabelModel> {
  /**
   * The holder argument is accepted but not used by this constructor.
   */
  public DBlogLabelModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DBlogLabelModel> getModelClass() {
    return DBlogLabelModel.class;
  }

  @Override
  public final String getTableName() {
    return "`BlogLabelModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DBlogLabelModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DBlogLabelModel model) {
    // Nullable strings are written with an explicit putNull, so the column is set to NULL rather
    // than left out of the values.
    if (model.labelId != null) {
      values.put(DBlogLabelModel_Table.labelId.getCursorKey(), model.labelId);
    } else {
      values.putNull(DBlogLabelModel_Table.labelId.getCursorKey());
    }

    if (model.labelName != null) {
      values.put(DBlogLabelModel_Table.labelName.getCursorKey(), model.labelName);
    } else {
      values.putNull(DBlogLabelModel_Table.labelName.getCursorKey());
    }

    values.put(DBlogLabelModel_Table.labelOrder.getCursorKey(), model.labelOrder);
    values.put(DBlogLabelModel_Table.naviType.getCursorKey(), model.getNaviType());
    // Booleans are stored as 1 or 0 because the columns are INTEGER.
    values.put(DBlogLabelModel_Table.isSystem.getCursorKey(), model.isSystem ? 1 : 0);
    values.put(DBlogLabelModel_Table.isTab.getCursorKey(), model.isTab ? 1 : 0);
    if (model.labelDescription != null) {
      values.put(DBlogLabelModel_Table.labelDescription.getCursorKey(), model.labelDescription);
    } else {
      values.putNull(DBlogLabelModel_Table.labelDescription.getCursorKey());
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, DBlogLabelModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DBlogLabelModel model, int start) {
    // Parameter indexes are start plus 1 through 7, matching the placeholder order of the insert
    // queries. The start offset lets these seven bindings sit after other parameters in a larger
    // statement.
    if (model.labelId != null) {
      statement.bindString(start + 1, model.labelId);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.labelName != null) {
      statement.bindString(start + 2, model.labelName);
    } else {
      statement.bindNull(start + 2);
    }

    statement.bindLong(start + 3, model.labelOrder);
    statement.bindLong(start + 4, model.getNaviType());
    statement.bindLong(start + 5, model.isSystem ? 1L : 0L);
    statement.bindLong(start + 6, model.isTab ? 1L : 0L);
    if (model.labelDescription != null) {
      statement.bindString(start + 7, model.labelDescription);
    } else {
      statement.bindNull(start + 7);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DBlogLabelModel model) {
    // Uses offset 0, so the model's values fill placeholders 1 to 7.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BlogLabelModel`(`labelId`,`labelName`,`labelOrder`,`naviType`,`isSystem`,`isTab`,`labelDescription`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BlogLabelModel`(`labelId`,`labelName`,`labelOrder`,`naviType`,`isSystem`,`isTab`,`labelDescription`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // When a row with the same labelId primary key already exists, it is replaced by the new
    // values.
    return "INSERT OR REPLACE INTO `BlogLabelModel`(`labelId`,`labelName`,`labelOrder`,`naviType`,`isSystem`,`isTab`,`labelDescription`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation harmless. No style column is declared.
    return "CREATE TABLE IF NOT EXISTS `BlogLabelModel`(`labelId` TEXT,`labelName` TEXT,`labelOrder` INTEGER,`naviType` INTEGER,`isSystem` INTEGER,`isTab` INTEGER,`labelDescription` TEXT, PRIMARY KEY(`labelId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DBlogLabelModel model) {
    // getColumnIndex returns -1 when the cursor lacks the column, so a partial projection is
    // tolerated. A missing or NULL value resets the field to null, 0 or false rather than keeping
    // its previous value.
    int indexlabelId = cursor.getColumnIndex("labelId");
    if (indexlabelId != -1 && !cursor.isNull(indexlabelId)) {
      model.labelId = cursor.getString(indexlabelId);
    } else {
      model.labelId = null;
    }

    int indexlabelName = cursor.getColumnIndex("labelName");
    if (indexlabelName != -1 && !cursor.isNull(indexlabelName)) {
      model.labelName = cursor.getString(indexlabelName);
    } else {
      model.labelName = null;
    }

    int indexlabelOrder = cursor.getColumnIndex("labelOrder");
    if (indexlabelOrder != -1 && !cursor.isNull(indexlabelOrder)) {
      model.labelOrder = cursor.getInt(indexlabelOrder);
    } else {
      model.labelOrder = 0;
    }

    int indexnaviType = cursor.getColumnIndex("naviType");
    if (indexnaviType != -1 && !cursor.isNull(indexnaviType)) {
      model.setNaviType(cursor.getInt(indexnaviType));
    } else {
      model.setNaviType(0);
    }

    int indexisSystem = cursor.getColumnIndex("isSystem");
    if (indexisSystem != -1 && !cursor.isNull(indexisSystem)) {
      // Only a stored value of exactly 1 reads as true, and any other number becomes false. A
      // missing value also gives false, unlike the true default a new label starts with.
      model.isSystem = cursor.getInt(indexisSystem) == 1;
    } else {
      model.isSystem = false;
    }

    int indexisTab = cursor.getColumnIndex("isTab");
    if (indexisTab != -1 && !cursor.isNull(indexisTab)) {
      model.isTab = cursor.getInt(indexisTab) == 1;
    } else {
      model.isTab = false;
    }

    int indexlabelDescription = cursor.getColumnIndex("labelDescription");
    if (indexlabelDescription != -1 && !cursor.isNull(indexlabelDescription)) {
      model.labelDescription = cursor.getString(indexlabelDescription);
    } else {
      model.labelDescription = null;
    }
  }

  @Override
  public final boolean exists(DBlogLabelModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match the primary-key clause and reports whether there is at least one.
    return new Select(Method.count()).from(DBlogLabelModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DBlogLabelModel model) {
    // The clause compares labelId only, so two labels with the same id are treated as the same row
    // whatever their other fields hold.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DBlogLabelModel_Table.labelId.eq(model.labelId));
    return clause;
  }

  @Override
  public final DBlogLabelModel newInstance() {
    return new DBlogLabelModel();
  }

  /**
   * Delegates name lookup to the DBlogLabelModel_Table class.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    return DBlogLabelModel_Table.getProperty(name);
  }
}
