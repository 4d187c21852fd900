/*
 * Performs the same table mapping as the model adapter, but against ModelContainer, where column
 * values sit under column-name keys instead of in model fields. The constructor registers each
 * column name with its Java type in columnMap. The bind, key and toModel methods read values back
 * through typed getters using the same string keys, and loadFromCursor writes them with put or
 * putDefault. toModel turns a filled container into a DLocationShareSessionModel, and
 * toForeignKeyContainer goes the other way for the key columns only. Every string key must match
 * the names registered in columnMap and the cursor column names.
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

public class DLocationShareSessionModel_Container
    extends ModelContainerAdapter<DLocationShareSessionModel> {
  /**
   * Creates an instance of adapter for {@link DLocationShareSessionModel}
   *
   * @param databaseDefinition The database this adapter is a part of.
   */
  public DLocationShareSessionModel_Container(DatabaseHolder databaseDefinition) {
    // There are ten entries, one per column, with the same names and order as the table's insert
    // column list.
    super();
    columnMap.put("sessionId", String.class);
    columnMap.put("talkWithType", int.class);
    columnMap.put("startId", String.class);
    columnMap.put("startName", String.class);
    columnMap.put("memberCount", int.class);
    columnMap.put("localSessionId", String.class);
    columnMap.put("isRunning", boolean.class);
    columnMap.put("isJoin", boolean.class);
    columnMap.put("startTime", long.class);
    columnMap.put("endTime", long.class);
  }

  @Override
  public final Class<DLocationShareSessionModel> getModelClass() {
    return DLocationShareSessionModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LocationShareSession`";
  }

  /**
   * Each value is read by column name with the getter that matches its type, and Strings that come
   * back null are written as explicit NULLs so all ten keys are set. Unlike the model adapter, the
   * booleans here are put as Boolean values rather than as 1 or 0.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<DLocationShareSessionModel,?> model) {
    String sessionIdRef = model.getStringValue("sessionId");
    if (sessionIdRef != null) {
      values.put(DLocationShareSessionModel_Table.sessionId.getCursorKey(), sessionIdRef);
    } else {
      values.putNull(DLocationShareSessionModel_Table.sessionId.getCursorKey());
    }
    // Ints and longs come back as primitives, so they are always written; there is no NULL branch
    // for them.
    int talkWithTypeRef = model.getIntValue("talkWithType");
    values.put(DLocationShareSessionModel_Table.talkWithType.getCursorKey(), talkWithTypeRef);
    String startIdRef = model.getStringValue("startId");
    if (startIdRef != null) {
      values.put(DLocationShareSessionModel_Table.startId.getCursorKey(), startIdRef);
    } else {
      values.putNull(DLocationShareSessionModel_Table.startId.getCursorKey());
    }
    String startNameRef = model.getStringValue("startName");
    if (startNameRef != null) {
      values.put(DLocationShareSessionModel_Table.startName.getCursorKey(), startNameRef);
    } else {
      values.putNull(DLocationShareSessionModel_Table.startName.getCursorKey());
    }
    int memberCountRef = model.getIntValue("memberCount");
    values.put(DLocationShareSessionModel_Table.memberCount.getCursorKey(), memberCountRef);
    String localSessionIdRef = model.getStringValue("localSessionId");
    if (localSessionIdRef != null) {
      values.put(DLocationShareSessionModel_Table.localSessionId.getCursorKey(), localSessionIdRef);
    } else {
      values.putNull(DLocationShareSessionModel_Table.localSessionId.getCursorKey());
    }
    boolean isRunningRef = model.getBoolValue("isRunning");
    values.put(DLocationShareSessionModel_Table.isRunning.getCursorKey(), isRunningRef);
    boolean isJoinRef = model.getBoolValue("isJoin");
    values.put(DLocationShareSessionModel_Table.isJoin.getCursorKey(), isJoinRef);
    long startTimeRef = model.getLngValue("startTime");
    values.put(DLocationShareSessionModel_Table.startTime.getCursorKey(), startTimeRef);
    long endTimeRef = model.getLngValue("endTime");
    values.put(DLocationShareSessionModel_Table.endTime.getCursorKey(), endTimeRef);
  }

  /**
   * Update values equal insert values, so an update built from them also sets the key columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<DLocationShareSessionModel,?> model) {
    bindToInsertValues(values, model);
  }

  /**
   * This uses the same placeholder layout as the model adapter: position start + n holds the n-th
   * column, e.g. with start 0, localSessionId fills placeholder 6.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<DLocationShareSessionModel,?> model, int start) {
    String sessionIdRef = model.getStringValue("sessionId");
    if (sessionIdRef != null) {
      statement.bindString(start + 1, sessionIdRef);
    } else {
      statement.bindNull(start + 1);
    }
    int talkWithTypeRef = model.getIntValue("talkWithType");
    statement.bindLong(start + 2, talkWithTypeRef);
    String startIdRef = model.getStringValue("startId");
    if (startIdRef != null) {
      statement.bindString(start + 3, startIdRef);
    } else {
      statement.bindNull(start + 3);
    }
    String startNameRef = model.getStringValue("startName");
    if (startNameRef != null) {
      statement.bindString(start + 4, startNameRef);
    } else {
      statement.bindNull(start + 4);
    }
    int memberCountRef = model.getIntValue("memberCount");
    statement.bindLong(start + 5, memberCountRef);
    String localSessionIdRef = model.getStringValue("localSessionId");
    if (localSessionIdRef != null) {
      statement.bindString(start + 6, localSessionIdRef);
    } else {
      statement.bindNull(start + 6);
    }
    boolean isRunningRef = model.getBoolValue("isRunning");
    // The boolean read from the container is bound as 1L or 0L to match the INTEGER column.
    statement.bindLong(start + 7, isRunningRef ? 1L : 0L);
    boolean isJoinRef = model.getBoolValue("isJoin");
    statement.bindLong(start + 8, isJoinRef ? 1L : 0L);
    long startTimeRef = model.getLngValue("startTime");
    statement.bindLong(start + 9, startTimeRef);
    long endTimeRef = model.getLngValue("endTime");
    statement.bindLong(start + 10, endTimeRef);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<DLocationShareSessionModel,?> model) {
    // Offset 0 means placeholders 1 to 10 of the insert query.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final boolean exists(ModelContainer<DLocationShareSessionModel,?> model,
      DatabaseWrapper wrapper) {
    // Counts the rows that match the container's key values and reports whether there is at least
    // one.
    return new Select(Method.count()).from(DLocationShareSessionModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DLocationShareSessionModel,?> model) {
    // Both key values are read from the container by name, so the container must carry
    // talkWithType and localSessionId; sessionId plays no part in the clause.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DLocationShareSessionModel_Table.talkWithType.eq(model.getIntValue("talkWithType")));
    String localSessionIdRef = model.getStringValue("localSessionId");
    clause.and(DLocationShareSessionModel_Table.localSessionId.eq(localSessionIdRef));
    return clause;
  }

  @Override
  public final DLocationShareSessionModel toModel(
      ModelContainer<DLocationShareSessionModel,?> model) {
    // Copies all ten columns into a fresh model, one typed getter and one setter per column, and
    // returns that model.
    DLocationShareSessionModel dLocationShareSessionModel = new DLocationShareSessionModel();
    String sessionIdRef = model.getStringValue("sessionId");
    dLocationShareSessionModel.setSessionId(sessionIdRef);
    int talkWithTypeRef = model.getIntValue("talkWithType");
    dLocationShareSessionModel.setTalkWithType(talkWithTypeRef);
    String startIdRef = model.getStringValue("startId");
    dLocationShareSessionModel.setStartId(startIdRef);
    String startNameRef = model.getStringValue("startName");
    dLocationShareSessionModel.setStartName(startNameRef);
    int memberCountRef = model.getIntValue("memberCount");
    dLocationShareSessionModel.setMemberCount(memberCountRef);
    String localSessionIdRef = model.getStringValue("localSessionId");
    dLocationShareSessionModel.setLocalSessionId(localSessionIdRef);
    boolean isRunningRef = model.getBoolValue("isRunning");
    dLocationShareSessionModel.setRunning(isRunningRef);
    boolean isJoinRef = model.getBoolValue("isJoin");
    dLocationShareSessionModel.setJoin(isJoinRef);
    long startTimeRef = model.getLngValue("startTime");
    dLocationShareSessionModel.setStartTime(startTimeRef);
    long endTimeRef = model.getLngValue("endTime");
    dLocationShareSessionModel.setEndTime(endTimeRef);
    return dLocationShareSessionModel;
  }

  /**
   * Each column is found by name. When it is absent (index -1) or NULL, putDefault is called for
   * that key instead of put. isRunning and isJoin are stored as the raw integer from the cursor
   * and are not turned into booleans here.
   */
  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<DLocationShareSessionModel,?> model) {
    int indexsessionId = cursor.getColumnIndex("sessionId");
    if (indexsessionId != -1 && !cursor.isNull(indexsessionId)) {
      model.put("sessionId", cursor.getString(indexsessionId));
    } else {
      model.putDefault("sessionId");
    }
    int indextalkWithType = cursor.getColumnIndex("talkWithType");
    if (indextalkWithType != -1 && !cursor.isNull(indextalkWithType)) {
      model.put("talkWithType", cursor.getInt(indextalkWithType));
    } else {
      model.putDefault("talkWithType");
    }
    int indexstartId = cursor.getColumnIndex("startId");
    if (indexstartId != -1 && !cursor.isNull(indexstartId)) {
      model.put("startId", cursor.getString(indexstartId));
    } else {
      model.putDefault("startId");
    }
    int indexstartName = cursor.getColumnIndex("startName");
    if (indexstartName != -1 && !cursor.isNull(indexstartName)) {
      model.put("startName", cursor.getString(indexstartName));
    } else {
      model.putDefault("startName");
    }
    int indexmemberCount = cursor.getColumnIndex("memberCount");
    if (indexmemberCount != -1 && !cursor.isNull(indexmemberCount)) {
      model.put("memberCount", cursor.getInt(indexmemberCount));
    } else {
      model.putDefault("memberCount");
    }
    int indexlocalSessionId = cursor.getColumnIndex("localSessionId");
    if (indexlocalSessionId != -1 && !cursor.isNull(indexlocalSessionId)) {
      model.put("localSessionId", cursor.getString(indexlocalSessionId));
    } else {
      model.putDefault("localSessionId");
    }
    int indexisRunning = cursor.getColumnIndex("isRunning");
    if (indexisRunning != -1 && !cursor.isNull(indexisRunning)) {
      // The value put here is the cursor's int, e.g. 1 for a running session, not a boolean.
      model.put("isRunning", cursor.getInt(indexisRunning));
    } else {
      model.putDefault("isRunning");
    }
    int indexisJoin = cursor.getColumnIndex("isJoin");
    if (indexisJoin != -1 && !cursor.isNull(indexisJoin)) {
      model.put("isJoin", cursor.getInt(indexisJoin));
    } else {
      model.putDefault("isJoin");
    }
    int indexstartTime = cursor.getColumnIndex("startTime");
    if (indexstartTime != -1 && !cursor.isNull(indexstartTime)) {
      model.put("startTime", cursor.getLong(indexstartTime));
    } else {
      model.putDefault("startTime");
    }
    int indexendTime = cursor.getColumnIndex("endTime");
    if (indexendTime != -1 && !cursor.isNull(indexendTime)) {
      model.put("endTime", cursor.getLong(indexendTime));
    } else {
      model.putDefault("endTime");
    }
  }

  /**
   * The foreign-key container carries talkWithType and localSessionId. Being the primary key, they
   * are enough to identify the referenced row.
   */
  @Override
  public final ForeignKeyContainer<DLocationShareSessionModel> toForeignKeyContainer(
      DLocationShareSessionModel model) {
    // Only the two key columns are put, each under its table property, and the other eight fields
    // are not copied.
    ForeignKeyContainer<DLocationShareSessionModel> foreignKeyContainer = new ForeignKeyContainer<DLocationShareSessionModel>(DLocationShareSessionModel.class);
    foreignKeyContainer.put(DLocationShareSessionModel_Table.talkWithType, model.getTalkWithType());
    foreignKeyContainer.put(DLocationShareSessionModel_Table.localSessionId, model.getLocalSessionId());
    return foreignKeyContainer;
  }
}
