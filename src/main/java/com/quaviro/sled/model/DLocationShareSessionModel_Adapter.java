/*
 * Maps DLocationShareSessionModel objects to and from rows of the LocationShareSession table for
 * DBFlow's ModelAdapter. Writes take one of two routes. The first goes through ContentValues in
 * bindToInsertValues, which bindToContentValues reuses. The second goes through a prepared
 * statement in bindToInsertStatement, which bindToStatement reuses, and its placeholders follow
 * the column list in the insert queries. Reads go through loadFromCursor into a model from
 * newInstance. Row identity comes from getPrimaryConditionClause, which exists uses to count
 * matching rows, and column metadata and name lookup are delegated to
 * DLocationShareSessionModel_Table, so every place that lists the ten columns must keep the same
 * order.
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

public final class DLocationShareSessionModel_Adapter
    extends ModelAdapter<DLocationShareSessionModel> {
  /**
   * Creates an instance of adapter for {@link DLocationShareSessionModel}
   *
   * @param databaseDefinition The database this adapter is a part of.
   */
  public DLocationShareSessionModel_Adapter(DatabaseHolder databaseDefinition) {
  }

  @Override
  public final Class<DLocationShareSessionModel> getModelClass() {
    return DLocationShareSessionModel.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the name so it can go straight into SQL text; the insert and creation
    // queries below use the same quoted name.
    return "`LocationShareSession`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The properties come back in the same order as the column list of the insert queries.
    return DLocationShareSessionModel_Table.getAllColumnProperties();
  }

  /**
   * Keys come from each property's cursor key. Nullable String fields are written as explicit
   * NULLs rather than left out, so all ten keys are always present. Booleans become 1 or 0, e.g. a
   * running session that is not joined stores isRunning=1 and isJoin=0.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      DLocationShareSessionModel model) {
    if (model.getSessionId() != null) {
      values.put(DLocationShareSessionModel_Table.sessionId.getCursorKey(), model.getSessionId());
    } else {
      values.putNull(DLocationShareSessionModel_Table.sessionId.getCursorKey());
    }
    values.put(DLocationShareSessionModel_Table.talkWithType.getCursorKey(), model.getTalkWithType());
    if (model.getStartId() != null) {
      values.put(DLocationShareSessionModel_Table.startId.getCursorKey(), model.getStartId());
    } else {
      values.putNull(DLocationShareSessionModel_Table.startId.getCursorKey());
    }
    if (model.getStartName() != null) {
      values.put(DLocationShareSessionModel_Table.startName.getCursorKey(), model.getStartName());
    } else {
      values.putNull(DLocationShareSessionModel_Table.startName.getCursorKey());
    }
    values.put(DLocationShareSessionModel_Table.memberCount.getCursorKey(), model.getMemberCount());
    if (model.getLocalSessionId() != null) {
      values.put(DLocationShareSessionModel_Table.localSessionId.getCursorKey(), model.getLocalSessionId());
    } else {
      values.putNull(DLocationShareSessionModel_Table.localSessionId.getCursorKey());
    }
    values.put(DLocationShareSessionModel_Table.isRunning.getCursorKey(), model.isRunning() ? 1 : 0);
    values.put(DLocationShareSessionModel_Table.isJoin.getCursorKey(), model.isJoin() ? 1 : 0);
    values.put(DLocationShareSessionModel_Table.startTime.getCursorKey(), model.getStartTime());
    values.put(DLocationShareSessionModel_Table.endTime.getCursorKey(), model.getEndTime());
  }

  /**
   * Update values are the same as insert values, so an update built from them also rewrites
   * talkWithType and localSessionId, the key columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      DLocationShareSessionModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Placeholders are 1-based and shifted by start, so index start + n fills the n-th column of the
   * insert list; with start 0, sessionId goes to 1 and endTime to 10. Reordering these binds
   * without reordering the query strings would put values into the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      DLocationShareSessionModel model, int start) {
    if (model.getSessionId() != null) {
      statement.bindString(start + 1, model.getSessionId());
    } else {
      statement.bindNull(start + 1);
    }
    statement.bindLong(start + 2, model.getTalkWithType());
    if (model.getStartId() != null) {
      statement.bindString(start + 3, model.getStartId());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getStartName() != null) {
      statement.bindString(start + 4, model.getStartName());
    } else {
      statement.bindNull(start + 4);
    }
    statement.bindLong(start + 5, model.getMemberCount());
    if (model.getLocalSessionId() != null) {
      statement.bindString(start + 6, model.getLocalSessionId());
    } else {
      statement.bindNull(start + 6);
    }
    // Booleans are bound as 1L or 0L because the columns are declared INTEGER.
    statement.bindLong(start + 7, model.isRunning() ? 1L : 0L);
    statement.bindLong(start + 8, model.isJoin() ? 1L : 0L);
    statement.bindLong(start + 9, model.getStartTime());
    statement.bindLong(start + 10, model.getEndTime());
  }

  /**
   * Binding from offset 0 fills placeholders 1 to 10 of the insert query.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement,
      DLocationShareSessionModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LocationShareSession`(`sessionId`,`talkWithType`,`startId`,`startName`,`memberCount`,`localSessionId`,`isRunning`,`isJoin`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * The text matches getInsertStatementQuery, so a compiled statement takes the same ten bindings
   * in the same order.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LocationShareSession`(`sessionId`,`talkWithType`,`startId`,`startName`,`memberCount`,`localSessionId`,`isRunning`,`isJoin`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // talkWithType and localSessionId make the primary key, so inserting a row with an existing
    // pair replaces the whole old row, including every other column.
    return "INSERT OR REPLACE INTO `LocationShareSession`(`sessionId`,`talkWithType`,`startId`,`startName`,`memberCount`,`localSessionId`,`isRunning`,`isJoin`,`startTime`,`endTime`) VALUES (?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // talkWithType and localSessionId make the primary key, so sessionId may repeat across rows.
    // No column is declared NOT NULL.
    return "CREATE TABLE IF NOT EXISTS `LocationShareSession`(`sessionId` TEXT,`talkWithType` INTEGER,`startId` TEXT,`startName` TEXT,`memberCount` INTEGER,`localSessionId` TEXT,`isRunning` INTEGER,`isJoin` INTEGER,`startTime` INTEGER,`endTime` INTEGER, PRIMARY KEY(`talkWithType`,`localSessionId`));";
  }

  /**
   * Each column is looked up by name rather than by position, so a cursor with fewer or reordered
   * columns still loads. A column that is absent (index -1) or NULL resets the field to null, 0 or
   * false instead of leaving its old value, so a reused model does not keep data from a previous
   * row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DLocationShareSessionModel model) {
    int indexsessionId = cursor.getColumnIndex("sessionId");
    if (indexsessionId != -1 && !cursor.isNull(indexsessionId)) {
      model.setSessionId(cursor.getString(indexsessionId));
    } else {
      model.setSessionId(null);
    }
    int indextalkWithType = cursor.getColumnIndex("talkWithType");
    if (indextalkWithType != -1 && !cursor.isNull(indextalkWithType)) {
      model.setTalkWithType(cursor.getInt(indextalkWithType));
    } else {
      model.setTalkWithType(0);
    }
    int indexstartId = cursor.getColumnIndex("startId");
    if (indexstartId != -1 && !cursor.isNull(indexstartId)) {
      model.setStartId(cursor.getString(indexstartId));
    } else {
      model.setStartId(null);
    }
    int indexstartName = cursor.getColumnIndex("startName");
    if (indexstartName != -1 && !cursor.isNull(indexstartName)) {
      model.setStartName(cursor.getString(indexstartName));
    } else {
      model.setStartName(null);
    }
    int indexmemberCount = cursor.getColumnIndex("memberCount");
    if (indexmemberCount != -1 && !cursor.isNull(indexmemberCount)) {
      model.setMemberCount(cursor.getInt(indexmemberCount));
    } else {
      model.setMemberCount(0);
    }
    int indexlocalSessionId = cursor.getColumnIndex("localSessionId");
    if (indexlocalSessionId != -1 && !cursor.isNull(indexlocalSessionId)) {
      model.setLocalSessionId(cursor.getString(indexlocalSessionId));
    } else {
      model.setLocalSessionId(null);
    }
    int indexisRunning = cursor.getColumnIndex("isRunning");
    if (indexisRunning != -1 && !cursor.isNull(indexisRunning)) {
      // Only the exact stored value 1 reads as true; 0 and any other integer, such as 2, read as
      // false.
      model.setRunning(cursor.getInt(indexisRunning) == 1);
    } else {
      model.setRunning(false);
    }
    int indexisJoin = cursor.getColumnIndex("isJoin");
    if (indexisJoin != -1 && !cursor.isNull(indexisJoin)) {
      model.setJoin(cursor.getInt(indexisJoin) == 1);
    } else {
      model.setJoin(false);
    }
    int indexstartTime = cursor.getColumnIndex("startTime");
    if (indexstartTime != -1 && !cursor.isNull(indexstartTime)) {
      model.setStartTime(cursor.getLong(indexstartTime));
    } else {
      model.setStartTime(0);
    }
    int indexendTime = cursor.getColumnIndex("endTime");
    if (indexendTime != -1 && !cursor.isNull(indexendTime)) {
      model.setEndTime(cursor.getLong(indexendTime));
    } else {
      model.setEndTime(0);
    }
  }

  /**
   * True when at least one row matches the primary-key clause. The check looks at talkWithType
   * and localSessionId.
   */
  @Override
  public final boolean exists(DLocationShareSessionModel model, DatabaseWrapper wrapper) {
    // The count query filters by the key clause from getPrimaryConditionClause, so changing the
    // key columns there changes what exists reports.
    return new Select(Method.count()).from(DLocationShareSessionModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Row identity is talkWithType plus localSessionId. Updates and deletes driven by this clause
   * ignore sessionId.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(DLocationShareSessionModel model) {
    // Each and() adds one equality on a key column, giving talkWithType equal to the model's value
    // and localSessionId equal to the model's value.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DLocationShareSessionModel_Table.talkWithType.eq(model.getTalkWithType()));
    clause.and(DLocationShareSessionModel_Table.localSessionId.eq(model.getLocalSessionId()));
    return clause;
  }

  @Override
  public final DLocationShareSessionModel newInstance() {
    // Provides a blank model that loadFromCursor can then fill.
    return new DLocationShareSessionModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown names throw IllegalArgumentException from the table class rather than returning
    // null.
    return DLocationShareSessionModel_Table.getProperty(name);
  }
}
