/*
 * Maps DMsgStickModel to the `MsgStick` table, whose columns are stickId, stickTime and type.
 * Writes fill either ContentValues or a prepared statement whose placeholders are numbered from
 * start+1. Reads copy cursor columns back into the model's fields by name. exists and
 * getPrimaryConditionClause identify a row by stickId alone. The Date converter taken from the
 * DatabaseHolder in the constructor serves every read and write of stickTime. For that reason, the
 * holder's converter for Date has to be a DateConverter for the cast to succeed.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public final class DMsgStickModel_Adapter extends ModelAdapter<DMsgStickModel> {
  /**
   * Converts stickTime between Date and the Long stored in the INTEGER column, in both directions.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DMsgStickModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DMsgStickModel> getModelClass() {
    return DMsgStickModel.class;
  }

  @Override
  public final String getTableName() {
    return "`MsgStick`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DMsgStickModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DMsgStickModel model) {
    // A null field is written with putNull, so the column key is still present in the values.
    if (model.stickId != null) {
      values.put(DMsgStickModel_Table.stickId.getCursorKey(), model.stickId);
    } else {
      values.putNull(DMsgStickModel_Table.stickId.getCursorKey());
    }
    // The Date becomes a Long first. A null Date leaves the Long null, which is then written as
    // NULL.
    Long refstickTime = null;
    if (model.stickTime != null) {
      refstickTime = global_typeConverterDateConverter.getDBValue(model.stickTime);
    }
    if (refstickTime != null) {
      values.put(DMsgStickModel_Table.stickTime.getCursorKey(), refstickTime);
    } else {
      values.putNull(DMsgStickModel_Table.stickTime.getCursorKey());
    }
    // type is a primitive int, so it is always written and is never NULL.
    values.put(DMsgStickModel_Table.type.getCursorKey(), model.type);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DMsgStickModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DMsgStickModel model,
      int start) {
    // Placeholders are offset by start. With start 0, stickId binds to 1, stickTime to 2 and type
    // to 3, which matches the column order in the INSERT queries below.
    if (model.stickId != null) {
      statement.bindString(start + 1, model.stickId);
    } else {
      statement.bindNull(start + 1);
    }
    Long refstickTime = null;
    if (model.stickTime != null) {
      refstickTime = global_typeConverterDateConverter.getDBValue(model.stickTime);
    }
    if (refstickTime != null) {
      statement.bindLong(start + 2, refstickTime);
    } else {
      statement.bindNull(start + 2);
    }
    statement.bindLong(start + 3, model.type);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DMsgStickModel model) {
    // Offset 0 lines the three bindings up with the three placeholders of the insert and compiled
    // queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Uses the same columns as the plain insert. A row whose stickId already exists is replaced
    // instead of violating the primary key.
    return "INSERT OR REPLACE INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // stickTime is INTEGER because the Date converter stores it as a Long. stickId is the primary
    // key.
    return "CREATE TABLE IF NOT EXISTS `MsgStick`(`stickId` TEXT,`stickTime` INTEGER,`type` INTEGER, PRIMARY KEY(`stickId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DMsgStickModel model) {
    // Columns are located by name, so the cursor may list them in any order. A column that is
    // missing or NULL resets the field to null or 0 rather than keeping its previous value.
    int indexstickId = cursor.getColumnIndex("stickId");
    if(indexstickId != -1 && !cursor.isNull(indexstickId)) {
      model.stickId = cursor.getString(indexstickId);
    } else {
      model.stickId = null;
    }
    int indexstickTime = cursor.getColumnIndex("stickTime");
    if(indexstickTime != -1 && !cursor.isNull(indexstickTime)) {
      model.stickTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(indexstickTime));
    } else {
      model.stickTime = null;
    }
    int indextype = cursor.getColumnIndex("type");
    if(indextype != -1 && !cursor.isNull(indextype)) {
      model.type = cursor.getInt(indextype);
    } else {
      // Falls back to 0, the same value as the field's initializer.
      model.type = 0;
    }
  }

  @Override
  public final boolean exists(DMsgStickModel model, DatabaseWrapper wrapper) {
    // Issues a COUNT query through the given wrapper for the key condition instead of loading the
    // row. It is true when at least one row matches.
    return new Select(Method.count()).from(DMsgStickModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DMsgStickModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key condition uses stickId only, so exists checks and key-based operations target just
    // the row with that key.
    clause.and(DMsgStickModel_Table.stickId.eq(model.stickId));
    return clause;
  }

  @Override
  public final DMsgStickModel newInstance() {
    return new DMsgStickModel();
  }

  @Override
  public final BaseProperty getProperty(String propName) {
    return DMsgStickModel_Table.getProperty(propName);
  }
}
