/*
 * Maps rows of the `InteractionNode` SQLite table to DInteractionNodeModel objects and back for
 * DBFlow's ModelAdapter machinery. Writes take one of two paths: ContentValues filled through
 * bindToInsertValues, or a positional DatabaseStatement filled through bindToInsertStatement,
 * whose placeholders follow the column order of the INSERT queries. Reads go through
 * loadFromCursor, which looks up each column by name. Column keys and typed properties come from
 * DInteractionNodeModel_Table. nodeId alone is the primary key used by exists and
 * getPrimaryConditionClause, so INSERT OR REPLACE overwrites any row with the same nodeId.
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

public final class DInteractionNodeModel_Adapter extends ModelAdapter<DInteractionNodeModel> {
  public DInteractionNodeModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DInteractionNodeModel> getModelClass() {
    return DInteractionNodeModel.class;
  }

  @Override
  public final String getTableName() {
    // Backticks quote the name so SQL uses it verbatim; every query string below uses the same
    // quoted form.
    return "`InteractionNode`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DInteractionNodeModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DInteractionNodeModel model) {
    // Null strings are written as explicit NULLs rather than left out, so an update through these
    // values clears the column instead of keeping its old value.
    if (model.getNodeId() != null) {
      values.put(DInteractionNodeModel_Table.nodeId.getCursorKey(), model.getNodeId());
    } else {
      values.putNull(DInteractionNodeModel_Table.nodeId.getCursorKey());
    }

    if (model.getNodeName() != null) {
      values.put(DInteractionNodeModel_Table.nodeName.getCursorKey(), model.getNodeName());
    } else {
      values.putNull(DInteractionNodeModel_Table.nodeName.getCursorKey());
    }

    // orderNo and type are primitive ints, so they are always written; a model whose values were
    // never set stores 0 for both.
    values.put(DInteractionNodeModel_Table.orderNo.getCursorKey(), model.getOrderNo());

    values.put(DInteractionNodeModel_Table.type.getCursorKey(), model.getType());

    if (model.getShortName() != null) {
      values.put(DInteractionNodeModel_Table.shortName.getCursorKey(), model.getShortName());
    } else {
      values.putNull(DInteractionNodeModel_Table.shortName.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DInteractionNodeModel model) {
    // Update values are the same full column set as insert values, nodeId included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DInteractionNodeModel model,
      int start) {
    // Placeholders are 1-based and offset by start; with start 0, nodeId binds to ?1, nodeName to
    // ?2, orderNo to ?3, type to ?4 and shortName to ?5, matching the column list in the INSERT
    // queries below.
    if (model.getNodeId() != null) {
      statement.bindString(start + 1, model.getNodeId());
    } else {
      statement.bindNull(start + 1);
    }

    if (model.getNodeName() != null) {
      statement.bindString(start + 2, model.getNodeName());
    } else {
      statement.bindNull(start + 2);
    }

    statement.bindLong(start + 3, model.getOrderNo());

    statement.bindLong(start + 4, model.getType());

    if (model.getShortName() != null) {
      statement.bindString(start + 5, model.getShortName());
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DInteractionNodeModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `InteractionNode`(`nodeId`,`nodeName`,`orderNo`,`type`,`shortName`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query, so the compiled statement is bound by
    // bindToInsertStatement with the same positions.
    return "INSERT INTO `InteractionNode`(`nodeId`,`nodeName`,`orderNo`,`type`,`shortName`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because nodeId is the primary key, this form replaces an existing row with the same nodeId
    // instead of failing on the conflict.
    return "INSERT OR REPLACE INTO `InteractionNode`(`nodeId`,`nodeName`,`orderNo`,`type`,`shortName`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `InteractionNode`(`nodeId` TEXT,`nodeName` TEXT,`orderNo` INTEGER,`type` INTEGER,`shortName` TEXT, PRIMARY KEY(`nodeId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DInteractionNodeModel model) {
    // getColumnIndex returns -1 when the cursor lacks the column, for example when a projection
    // holds only nodeId and nodeName. Missing columns and SQL NULLs reset the field to null or 0,
    // so a reused model keeps no stale values and orderNo and type read as 0 in that case.
    int indexnodeId = cursor.getColumnIndex("nodeId");
    if (indexnodeId != -1 && !cursor.isNull(indexnodeId)) {
      model.setNodeId(cursor.getString(indexnodeId));
    } else {
      model.setNodeId(null);
    }

    int indexnodeName = cursor.getColumnIndex("nodeName");
    if (indexnodeName != -1 && !cursor.isNull(indexnodeName)) {
      model.setNodeName(cursor.getString(indexnodeName));
    } else {
      model.setNodeName(null);
    }

    int indexorderNo = cursor.getColumnIndex("orderNo");
    if (indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
      model.setOrderNo(cursor.getInt(indexorderNo));
    } else {
      model.setOrderNo(0);
    }

    int indextype = cursor.getColumnIndex("type");
    if (indextype != -1 && !cursor.isNull(indextype)) {
      model.setType(cursor.getInt(indextype));
    } else {
      model.setType(0);
    }

    int indexshortName = cursor.getColumnIndex("shortName");
    if (indexshortName != -1 && !cursor.isNull(indexshortName)) {
      model.setShortName(cursor.getString(indexshortName));
    } else {
      model.setShortName(null);
    }
  }

  @Override
  public final boolean exists(DInteractionNodeModel model, DatabaseWrapper wrapper) {
    // Runs SELECT COUNT(*) FROM InteractionNode WHERE nodeId equals the model's nodeId; any count
    // above zero means the row exists.
    return new Select(Method.count())
    .from(DInteractionNodeModel.class)
    .where(getPrimaryConditionClause(model))
    .count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DInteractionNodeModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The condition holds only the primary key, so differences in the other fields do not affect
    // the match.
    clause.and(DInteractionNodeModel_Table.nodeId.eq(model.getNodeId()));
    return clause;
  }

  @Override
  public final DInteractionNodeModel newInstance() {
    return new DInteractionNodeModel();
  }

  @Override
  public final BaseProperty getProperty(String key) {
    // Delegates to the table helper, which throws IllegalArgumentException for any name outside
    // the five columns.
    return DInteractionNodeModel_Table.getProperty(key);
  }
}
