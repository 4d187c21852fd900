/*
 * Maps PluginModel objects to and from rows of the Plugin table for the DBFlow ModelAdapter base
 * class. Writes go through bindToInsertValues or bindToInsertStatement, which bind the eight
 * columns in the same fixed order as the INSERT text. Reads go through loadFromCursor, which
 * copies each column back by name. A row is identified by the composite key (code, versionCode):
 * getPrimaryConditionClause builds the WHERE clause for it, and exists counts matching rows with
 * that clause. Column metadata and name lookup come from PluginModel_Table.
 */
package com.quaviro.db;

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

public final class PluginModel_Adapter extends ModelAdapter<PluginModel> {
  /**
   * Creates an instance of adapter
   *
   * @param databaseDefinition The database it belongs to.
   */
  public PluginModel_Adapter(DatabaseHolder databaseDefinition) {

  }

  @Override
  public final Class<PluginModel> getModelClass() {
    return PluginModel.class;
  }

  @Override
  public final String getTableName() {
    // The name is returned already backtick-quoted, matching the quoting inside the SQL strings
    // below.
    return "`Plugin`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return PluginModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PluginModel model) {
    if (model.code != null) {
      values.put(PluginModel_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(PluginModel_Table.code.getCursorKey());
    }
    if (model.versionCode != null) {
      values.put(PluginModel_Table.versionCode.getCursorKey(), model.versionCode);
    } else {
      values.putNull(PluginModel_Table.versionCode.getCursorKey());
    }
    if (model.name != null) {
      values.put(PluginModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(PluginModel_Table.name.getCursorKey());
    }
    if (model.nativeCode != null) {
      values.put(PluginModel_Table.nativeCode.getCursorKey(), model.nativeCode);
    } else {
      values.putNull(PluginModel_Table.nativeCode.getCursorKey());
    }
    values.put(PluginModel_Table.nativeVersionNum.getCursorKey(), model.nativeVersionNum);
    values.put(PluginModel_Table.type.getCursorKey(), model.type);
    if (model.entryPoint != null) {
      values.put(PluginModel_Table.entryPoint.getCursorKey(), model.entryPoint);
    } else {
      values.putNull(PluginModel_Table.entryPoint.getCursorKey());
    }
    if (model.downloadUrl != null) {
      values.put(PluginModel_Table.downloadUrl.getCursorKey(), model.downloadUrl);
    } else {
      values.putNull(PluginModel_Table.downloadUrl.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, PluginModel model) {
    // Update values are the same as insert values, so they also carry the key columns code and
    // versionCode.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PluginModel model,
      int start) {
    if (model.code != null) {
      statement.bindString(start + 1, model.code);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.versionCode != null) {
      statement.bindString(start + 2, model.versionCode);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.nativeCode != null) {
      statement.bindString(start + 4, model.nativeCode);
    } else {
      statement.bindNull(start + 4);
    }
    // Both integer columns are bound as longs with no null branch.
    statement.bindLong(start + 5, model.nativeVersionNum);
    statement.bindLong(start + 6, model.type);
    if (model.entryPoint != null) {
      statement.bindString(start + 7, model.entryPoint);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.downloadUrl != null) {
      statement.bindString(start + 8, model.downloadUrl);
    } else {
      statement.bindNull(start + 8);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PluginModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // This is a plain INSERT with no conflict clause, so SQLite's primary key constraint rejects a
    // second row with the same code and versionCode.
    return "INSERT INTO `Plugin`(`code`,`versionCode`,`name`,`nativeCode`,`nativeVersionNum`,`type`,`entryPoint`,`downloadUrl`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The text is identical to getInsertStatementQuery, so both paths bind parameters in the same
    // order.
    return "INSERT INTO `Plugin`(`code`,`versionCode`,`name`,`nativeCode`,`nativeVersionNum`,`type`,`entryPoint`,`downloadUrl`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op. Because the key is composite, one code can
    // appear once for each distinct versionCode.
    return "CREATE TABLE IF NOT EXISTS `Plugin`(`code` TEXT,`versionCode` TEXT,`name` TEXT,`nativeCode` TEXT,`nativeVersionNum` INTEGER,`type` INTEGER,`entryPoint` TEXT,`downloadUrl` TEXT, PRIMARY KEY(`code`,`versionCode`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, PluginModel model) {
    int indexcode = cursor.getColumnIndex("code");
    if (indexcode != -1 && !cursor.isNull(indexcode)) {
      model.code = cursor.getString(indexcode);
    } else {
      model.code = null;
    }
    int indexversionCode = cursor.getColumnIndex("versionCode");
    if (indexversionCode != -1 && !cursor.isNull(indexversionCode)) {
      model.versionCode = cursor.getString(indexversionCode);
    } else {
      model.versionCode = null;
    }
    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.name = cursor.getString(indexname);
    } else {
      model.name = null;
    }
    int indexnativeCode = cursor.getColumnIndex("nativeCode");
    if (indexnativeCode != -1 && !cursor.isNull(indexnativeCode)) {
      model.nativeCode = cursor.getString(indexnativeCode);
    } else {
      model.nativeCode = null;
    }
    int indexnativeVersionNum = cursor.getColumnIndex("nativeVersionNum");
    if (indexnativeVersionNum != -1 && !cursor.isNull(indexnativeVersionNum)) {
      model.nativeVersionNum = cursor.getInt(indexnativeVersionNum);
    } else {
      model.nativeVersionNum = 0;
    }
    int indextype = cursor.getColumnIndex("type");
    if (indextype != -1 && !cursor.isNull(indextype)) {
      model.type = cursor.getInt(indextype);
    } else {
      model.type = 0;
    }
    int indexentryPoint = cursor.getColumnIndex("entryPoint");
    if (indexentryPoint != -1 && !cursor.isNull(indexentryPoint)) {
      model.entryPoint = cursor.getString(indexentryPoint);
    } else {
      model.entryPoint = null;
    }
    int indexdownloadUrl = cursor.getColumnIndex("downloadUrl");
    if (indexdownloadUrl != -1 && !cursor.isNull(indexdownloadUrl)) {
      model.downloadUrl = cursor.getString(indexdownloadUrl);
    } else {
      model.downloadUrl = null;
    }
  }

  @Override
  public final boolean exists(PluginModel model, DatabaseWrapper wrapper) {
    // COUNT runs over rows matching both key parts, and any count above zero means the model
    // exists.
    return new Select(Method.count()).from(PluginModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(PluginModel model) {
    // Both key parts are ANDed together. Matching on code alone would hit every stored version of
    // that plugin.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(PluginModel_Table.code.eq(model.code));
    clause.and(PluginModel_Table.versionCode.eq(model.versionCode));
    return clause;
  }

  @Override
  public final PluginModel newInstance() {
    return new PluginModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return PluginModel_Table.getProperty(name);
  }
}
