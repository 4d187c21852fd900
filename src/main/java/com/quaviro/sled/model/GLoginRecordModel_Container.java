/*
 * Does the same LoginRecord mapping as the adapter, but for DBFlow ModelContainers, which hold
 * column values by name instead of in typed fields. The constructor records each column's Java
 * type in columnMap, and every bind method fetches values by those same names. loginTime is kept
 * in the container as a Date and becomes a long only when it is bound or put into a foreign-key
 * container. toModel and loadFromCursor move data between container, model and cursor, and the key
 * condition uses loginTime alone, as the adapter does.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public class GLoginRecordModel_Container extends ModelContainerAdapter<GLoginRecordModel> {

  /**
   * Shared by the write, read and key paths, so the long a Date turns into is the same everywhere.
   */
  private final DateConverter global_typeConverterDateConverter;

  public GLoginRecordModel_Container(DatabaseHolder holder) {
    // These names must match the string keys used by the getters below; a misspelled key would
    // read nothing. loginTime is declared as Date, the form the container is expected to hold.
    columnMap.put("userId", String.class);
    columnMap.put("loginId", String.class);
    columnMap.put("userName", String.class);
    columnMap.put("loginTime", Date.class);
    columnMap.put("postDescription", String.class);
    // The cast requires the holder to register a DateConverter for Date; any other type throws
    // ClassCastException here.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);

  }

  @Override
  public final Class<GLoginRecordModel> getModelClass() {
    return GLoginRecordModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LoginRecord`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<GLoginRecordModel, ?> modelContainer) {
    // Each text column is read by name; a missing or null value becomes an explicit NULL column.
    String modelContaineruserId= modelContainer.getStringValue("userId");
    if (modelContaineruserId != null) {
      values.put(GLoginRecordModel_Table.userId.getCursorKey(), modelContaineruserId);
    } else {
      values.putNull(GLoginRecordModel_Table.userId.getCursorKey());
    }

    String modelContainerloginId= modelContainer.getStringValue("loginId");
    if (modelContainerloginId != null) {
      values.put(GLoginRecordModel_Table.loginId.getCursorKey(), modelContainerloginId);
    } else {
      values.putNull(GLoginRecordModel_Table.loginId.getCursorKey());
    }

    String modelContaineruserName= modelContainer.getStringValue("userName");
    if (modelContaineruserName != null) {
      values.put(GLoginRecordModel_Table.userName.getCursorKey(), modelContaineruserName);
    } else {
      values.putNull(GLoginRecordModel_Table.userName.getCursorKey());
    }

    // This cast expects loginTime to be held as a Date or to be absent; an absent value reaches
    // the converter as null, which gives null and so a NULL column. A Date whose getTime() is 1500
    // is stored as 1500.
    Long modelContainerloginTime= global_typeConverterDateConverter.getDBValue((Date) modelContainer.getValue("loginTime"));
    if (modelContainerloginTime != null) {
      values.put(GLoginRecordModel_Table.loginTime.getCursorKey(), modelContainerloginTime);
    } else {
      values.putNull(GLoginRecordModel_Table.loginTime.getCursorKey());
    }

    String modelContainerpostDescription= modelContainer.getStringValue("postDescription");
    if (modelContainerpostDescription != null) {
      values.put(GLoginRecordModel_Table.postDescription.getCursorKey(), modelContainerpostDescription);
    } else {
      values.putNull(GLoginRecordModel_Table.postDescription.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<GLoginRecordModel, ?> modelContainer) {
    // Updates reuse the insert mapping, so the key column is written as well.
    bindToInsertValues(values, modelContainer);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<GLoginRecordModel, ?> modelContainer, int start) {
    // The positions start + 1 to start + 5 follow the same column order as the insert
    // placeholders, as in the adapter.
    String modelContaineruserId = modelContainer.getStringValue("userId");
    if (modelContaineruserId != null) {
      statement.bindString(start + 1, modelContaineruserId);
    } else {
      statement.bindNull(start + 1);
    }
    String modelContainerloginId = modelContainer.getStringValue("loginId");
    if (modelContainerloginId != null) {
      statement.bindString(start + 2, modelContainerloginId);
    } else {
      statement.bindNull(start + 2);
    }
    String modelContaineruserName = modelContainer.getStringValue("userName");
    if (modelContaineruserName != null) {
      statement.bindString(start + 3, modelContaineruserName);
    } else {
      statement.bindNull(start + 3);
    }
    // Same Date precondition and conversion as in bindToInsertValues; the two write paths must
    // agree.
    Long modelContainerloginTime = global_typeConverterDateConverter.getDBValue((Date) modelContainer.getValue("loginTime"));
    if (modelContainerloginTime != null) {
      statement.bindLong(start + 4, modelContainerloginTime);
    } else {
      statement.bindNull(start + 4);
    }
    String modelContainerpostDescription = modelContainer.getStringValue("postDescription");
    if (modelContainerpostDescription != null) {
      statement.bindString(start + 5, modelContainerpostDescription);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<GLoginRecordModel, ?> modelContainer) {
    // Offset 0 binds the five values at positions 1 to 5.
    bindToInsertStatement(statement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<GLoginRecordModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    // Existence is decided by a count of rows with the same loginTime; the other fields are
    // ignored.
    return new Select(Method.count()).from(GLoginRecordModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<GLoginRecordModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    // The container's loginTime is run through the type converter registered for Date, so the
    // condition compares against the stored long and not against a Date object.
    clause.and(GLoginRecordModel_Table.loginTime.eq(modelContainer.getTypeConvertedPropertyValue(Date.class, "loginTime")));
    return clause;
  }

  /**
   * loginTime is taken as is when the container holds a Date; otherwise it is read as a long and
   * turned back into a Date.
   */
  @Override
  public final GLoginRecordModel toModel(ModelContainer<GLoginRecordModel, ?> modelContainer) {
    GLoginRecordModel model = new GLoginRecordModel();
    model.userId = modelContainer.getStringValue("userId");
    model.loginId = modelContainer.getStringValue("loginId");
    model.userName = modelContainer.getStringValue("userName");
    // This lets containers filled from other sources carry loginTime as a number; for example, a
    // held value of 1500 is read with getLongValue and becomes a Date whose getTime() is 1500.
    Object modelContainerloginTime = modelContainer.getValue("loginTime");
    model.loginTime = modelContainerloginTime instanceof Date ? (Date) modelContainerloginTime : global_typeConverterDateConverter.getModelValue(modelContainer.getLongValue("loginTime"));
    model.postDescription = modelContainer.getStringValue("postDescription");
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<GLoginRecordModel, ?> modelContainer) {
    // A column missing from the cursor (index -1) or holding SQL NULL gets the container's default
    // for that key instead of a value.
    int indexuserId = cursor.getColumnIndex("userId");
    if (indexuserId != -1 && !cursor.isNull(indexuserId)) {
      modelContainer.put("userId", cursor.getString(indexuserId));
    } else {
      modelContainer.putDefault("userId");
    }
    int indexloginId = cursor.getColumnIndex("loginId");
    if (indexloginId != -1 && !cursor.isNull(indexloginId)) {
      modelContainer.put("loginId", cursor.getString(indexloginId));
    } else {
      modelContainer.putDefault("loginId");
    }
    int indexuserName = cursor.getColumnIndex("userName");
    if (indexuserName != -1 && !cursor.isNull(indexuserName)) {
      modelContainer.put("userName", cursor.getString(indexuserName));
    } else {
      modelContainer.putDefault("userName");
    }
    int indexloginTime = cursor.getColumnIndex("loginTime");
    if (indexloginTime != -1 && !cursor.isNull(indexloginTime)) {
      // The stored long is converted to a Date before it is put in, and toModel takes a Date as
      // is.
      modelContainer.put("loginTime", global_typeConverterDateConverter.getModelValue(cursor.getLong(indexloginTime)));
    } else {
      modelContainer.putDefault("loginTime");
    }
    int indexpostDescription = cursor.getColumnIndex("postDescription");
    if (indexpostDescription != -1 && !cursor.isNull(indexpostDescription)) {
      modelContainer.put("postDescription", cursor.getString(indexpostDescription));
    } else {
      modelContainer.putDefault("postDescription");
    }
  }

  @Override
  public final ForeignKeyContainer<GLoginRecordModel> toForeignKeyContainer(
      GLoginRecordModel model) {
    // The foreign-key container holds only the key loginTime, and holds it in its long form; the
    // other four fields are not copied.
    ForeignKeyContainer<GLoginRecordModel> modelContainer = new ForeignKeyContainer<GLoginRecordModel>(GLoginRecordModel.class);
    modelContainer.put(GLoginRecordModel_Table.loginTime, global_typeConverterDateConverter.getDBValue(model.loginTime));
    return modelContainer;
  }

}
