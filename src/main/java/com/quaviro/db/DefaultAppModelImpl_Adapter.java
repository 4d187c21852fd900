/*
 * Maps DefaultAppModelImpl to the `App` SQLite table for DBFlow. It supplies the table schema and
 * the insert SQL, binds a model's eleven fields either to ContentValues or to statement slots,
 * fills a model from a query cursor, and builds the code-based key condition used to find a row.
 * The column order in the insert SQL, the bind positions and the creation query must agree.
 * dependentPlugins is the only field that needs a converter, and it passes through one
 * JSONArrayConverter on the way in and on the way out. Booleans are stored as integer 1 or 0.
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
import com.quaviro.db.converter.JSONArrayConverter;

public final class DefaultAppModelImpl_Adapter extends ModelAdapter<DefaultAppModelImpl> {
  /**
   * A single converter instance, shared by every write and read path below, turns the JSON array
   * into text and back.
   */
  private final JSONArrayConverter typeConverterJSONArrayConverter = new JSONArrayConverter();

  /**
   * The holder argument is not used.
   */
  public DefaultAppModelImpl_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DefaultAppModelImpl> getModelClass() {
    return DefaultAppModelImpl.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the table name in SQL, and the same quoted name appears in the queries
    // below.
    return "`App`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DefaultAppModelImpl_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DefaultAppModelImpl model) {
    // Writes every column, putting an explicit NULL for each null reference field so that the
    // stored value is cleared rather than left out.
    if (model.code != null) {
      values.put(DefaultAppModelImpl_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(DefaultAppModelImpl_Table.code.getCursorKey());
    }

    if (model.name != null) {
      values.put(DefaultAppModelImpl_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DefaultAppModelImpl_Table.name.getCursorKey());
    }

    values.put(DefaultAppModelImpl_Table.minVersionNumber.getCursorKey(), model.minVersionNumber);
    values.put(DefaultAppModelImpl_Table.versionNumber.getCursorKey(), model.versionNumber);
    values.put(DefaultAppModelImpl_Table.type.getCursorKey(), model.type);
    if (model.entryPoint != null) {
      values.put(DefaultAppModelImpl_Table.entryPoint.getCursorKey(), model.entryPoint);
    } else {
      values.putNull(DefaultAppModelImpl_Table.entryPoint.getCursorKey());
    }

    if (model.nativeCode != null) {
      values.put(DefaultAppModelImpl_Table.nativeCode.getCursorKey(), model.nativeCode);
    } else {
      values.putNull(DefaultAppModelImpl_Table.nativeCode.getCursorKey());
    }

    if (model.downloadUrl != null) {
      values.put(DefaultAppModelImpl_Table.downloadUrl.getCursorKey(), model.downloadUrl);
    } else {
      values.putNull(DefaultAppModelImpl_Table.downloadUrl.getCursorKey());
    }

    // The converter runs only on a non-null array; a null array, or a null result from the
    // converter, becomes a NULL column.
    String refDependentPlugins = null;
    if (model.dependentPlugins != null) {
      refDependentPlugins = typeConverterJSONArrayConverter.getDBValue(model.dependentPlugins);
    }
    if (refDependentPlugins != null) {
      values.put(DefaultAppModelImpl_Table.dependentPlugins.getCursorKey(), refDependentPlugins);
    } else {
      values.putNull(DefaultAppModelImpl_Table.dependentPlugins.getCursorKey());
    }

    // The flag is stored as INTEGER 1 or 0, which matches the == 1 test in loadFromCursor.
    values.put(DefaultAppModelImpl_Table.isSilentInstallation.getCursorKey(), model.isSilentInstallation ? 1 : 0);
    if (model.startupParams != null) {
      values.put(DefaultAppModelImpl_Table.startupParams.getCursorKey(), model.startupParams);
    } else {
      values.putNull(DefaultAppModelImpl_Table.startupParams.getCursorKey());
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, DefaultAppModelImpl model) {
    // Update values are the same as insert values, code included, since every column is written.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DefaultAppModelImpl model,
                                       int start) {
    // Slots run from start + 1 to start + 11 in the column order of getInsertStatementQuery; with
    // start 0, code binds to slot 1 and startupParams to slot 11. Reordering the columns in the
    // SQL without changing these offsets would write values into the wrong columns.
    if (model.code != null) {
      statement.bindString(start + 1, model.code);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }

    // The int fields are widened to long for bindLong.
    statement.bindLong(start + 3, model.minVersionNumber);
    statement.bindLong(start + 4, model.versionNumber);
    statement.bindLong(start + 5, model.type);
    if (model.entryPoint != null) {
      statement.bindString(start + 6, model.entryPoint);
    } else {
      statement.bindNull(start + 6);
    }

    if (model.nativeCode != null) {
      statement.bindString(start + 7, model.nativeCode);
    } else {
      statement.bindNull(start + 7);
    }

    if (model.downloadUrl != null) {
      statement.bindString(start + 8, model.downloadUrl);
    } else {
      statement.bindNull(start + 8);
    }

    String refDependentPlugins = null;
    if (model.dependentPlugins != null) {
      refDependentPlugins = typeConverterJSONArrayConverter.getDBValue(model.dependentPlugins);
    }
    if (refDependentPlugins != null) {
      statement.bindString(start + 9, refDependentPlugins);
    } else {
      statement.bindNull(start + 9);
    }

    statement.bindLong(start + 10, model.isSilentInstallation ? 1L : 0L);
    if (model.startupParams != null) {
      statement.bindString(start + 11, model.startupParams);
    } else {
      statement.bindNull(start + 11);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DefaultAppModelImpl model) {
    // Start is 0 because the compiled query's placeholders begin at slot 1 with code.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Eleven placeholders, one per column, in the order bindToInsertStatement fills them.
    return "INSERT INTO `App`(`code`,`name`,`minVersionNumber`,`versionNumber`,`type`,`entryPoint`,`nativeCode`,`downloadUrl`,`dependentPlugins`,`isSilentInstallation`,`startupParams`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `App`(`code`,`name`,`minVersionNumber`,`versionNumber`,`type`,`entryPoint`,`nativeCode`,`downloadUrl`,`dependentPlugins`,`isSilentInstallation`,`startupParams`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // code is the primary key, matching the key condition in getPrimaryConditionClause; IF NOT
    // EXISTS makes the query harmless when the table is already there.
    return "CREATE TABLE IF NOT EXISTS `App`(`code` TEXT,`name` TEXT,`minVersionNumber` INTEGER,`versionNumber` INTEGER,`type` INTEGER,`entryPoint` TEXT,`nativeCode` TEXT,`downloadUrl` TEXT,`dependentPlugins` TEXT,`isSilentInstallation` INTEGER,`startupParams` TEXT, PRIMARY KEY(`code`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DefaultAppModelImpl model) {
    // Columns are found by name, so a cursor that lacks a column, or holds NULL in it, resets that
    // field to null, 0 or false. Every field is assigned, so a reused model keeps no stale values.
    final int indexcode = cursor.getColumnIndex("code");
    if(indexcode != -1 && !cursor.isNull(indexcode)) {
      model.code = cursor.getString(indexcode);
    } else {
      model.code = null;
    }
    final int indexname = cursor.getColumnIndex("name");
    if(indexname != -1 && !cursor.isNull(indexname)) {
      model.name = cursor.getString(indexname);
    } else {
      model.name = null;
    }
    final int indexminVersionNumber = cursor.getColumnIndex("minVersionNumber");
    if(indexminVersionNumber != -1 && !cursor.isNull(indexminVersionNumber)) {
      model.minVersionNumber = cursor.getInt(indexminVersionNumber);
    } else {
      model.minVersionNumber = 0;
    }
    final int indexversionNumber = cursor.getColumnIndex("versionNumber");
    if(indexversionNumber != -1 && !cursor.isNull(indexversionNumber)) {
      model.versionNumber = cursor.getInt(indexversionNumber);
    } else {
      model.versionNumber = 0;
    }
    final int indextype = cursor.getColumnIndex("type");
    if(indextype != -1 && !cursor.isNull(indextype)) {
      model.type = cursor.getInt(indextype);
    } else {
      model.type = 0;
    }
    final int indexentryPoint = cursor.getColumnIndex("entryPoint");
    if(indexentryPoint != -1 && !cursor.isNull(indexentryPoint)) {
      model.entryPoint = cursor.getString(indexentryPoint);
    } else {
      model.entryPoint = null;
    }
    final int indexnativeCode = cursor.getColumnIndex("nativeCode");
    if(indexnativeCode != -1 && !cursor.isNull(indexnativeCode)) {
      model.nativeCode = cursor.getString(indexnativeCode);
    } else {
      model.nativeCode = null;
    }
    final int indexdownloadUrl = cursor.getColumnIndex("downloadUrl");
    if(indexdownloadUrl != -1 && !cursor.isNull(indexdownloadUrl)) {
      model.downloadUrl = cursor.getString(indexdownloadUrl);
    } else {
      model.downloadUrl = null;
    }
    final int indexdependentPlugins = cursor.getColumnIndex("dependentPlugins");
    if(indexdependentPlugins != -1 && !cursor.isNull(indexdependentPlugins)) {
      // The stored text is parsed back into a JSONArray by the same converter used for writing.
      model.dependentPlugins= typeConverterJSONArrayConverter.getModelValue(cursor.getString(indexdependentPlugins));
    } else {
      model.dependentPlugins = null;
    }
    final int indexisSilentInstallation = cursor.getColumnIndex("isSilentInstallation");
    if(indexisSilentInstallation != -1 && !cursor.isNull(indexisSilentInstallation)) {
      // Only the value 1 reads as true; 0, 2 or any other number reads as false.
      model.isSilentInstallation = cursor.getInt(indexisSilentInstallation) == 1;
    } else {
      model.isSilentInstallation = false;
    }
    final int indexstartupParams = cursor.getColumnIndex("startupParams");
    if(indexstartupParams != -1 && !cursor.isNull(indexstartupParams)) {
      model.startupParams = cursor.getString(indexstartupParams);
    } else {
      model.startupParams = null;
    }
  }

  @Override
  public final boolean exists(DefaultAppModelImpl model, DatabaseWrapper wrapper) {
    // Counts the rows whose code equals the model's code, and any count above zero means the row
    // exists.
    return new Select(Method.count()).from(DefaultAppModelImpl.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DefaultAppModelImpl model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only code identifies a row, so two models with the same code address the same row.
    clause.and(DefaultAppModelImpl_Table.code.eq(model.code));
    return clause;
  }

  @Override
  public final DefaultAppModelImpl newInstance() {
    // Creates an empty model for a cursor row to be loaded into.
    return new DefaultAppModelImpl();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DefaultAppModelImpl_Table.getProperty(name);
  }
}
