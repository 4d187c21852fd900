/*
 * Maps rows of the `LocationShareMember` SQLite table to DLocationShareMemberModel objects and
 * back. bindToInsertValues fills ContentValues by column key, bindToInsertStatement binds
 * positional placeholders in the column order of the INSERT queries, and loadFromCursor reads each
 * column by name. Column keys and typed properties come from DLocationShareMemberModel_Table. The
 * primary key is userId alone, not sessionId, so exists, getPrimaryConditionClause and INSERT OR
 * REPLACE all treat one userId as one row. Saving the same userId under a second sessionId
 * therefore overwrites the first row.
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

public final class DLocationShareMemberModel_Adapter extends ModelAdapter<DLocationShareMemberModel> {
  public DLocationShareMemberModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DLocationShareMemberModel> getModelClass() {
    return DLocationShareMemberModel.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted name, the same form used by every query string in this class.
    return "`LocationShareMember`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DLocationShareMemberModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DLocationShareMemberModel model) {
    // Each of the four string columns gets an explicit NULL when unset, so an update clears the
    // stored value instead of leaving the previous one.
    if (model.getSessionId() != null) {
      values.put(DLocationShareMemberModel_Table.sessionId.getCursorKey(), model.getSessionId());
    } else {
      values.putNull(DLocationShareMemberModel_Table.sessionId.getCursorKey());
    }

    if (model.getUserId() != null) {
      values.put(DLocationShareMemberModel_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull(DLocationShareMemberModel_Table.userId.getCursorKey());
    }

    if (model.getName() != null) {
      values.put(DLocationShareMemberModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DLocationShareMemberModel_Table.name.getCursorKey());
    }

    if (model.getECode() != null) {
      values.put(DLocationShareMemberModel_Table.eCode.getCursorKey(), model.getECode());
    } else {
      values.putNull(DLocationShareMemberModel_Table.eCode.getCursorKey());
    }

    // longitude, latitude and compassDegress are primitives and are always written; a model whose
    // values were never set stores 0 for each.
    values.put(DLocationShareMemberModel_Table.longitude.getCursorKey(), model.getLongitude());

    values.put(DLocationShareMemberModel_Table.latitude.getCursorKey(), model.getLatitude());

    values.put(DLocationShareMemberModel_Table.compassDegress.getCursorKey(), model.getCompassDegress());
  }

  @Override
  public final void bindToContentValues(ContentValues values, DLocationShareMemberModel model) {
    // Updates carry every column, userId included, exactly as inserts do.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      DLocationShareMemberModel model, int start) {
    // Positions are 1-based and offset by start; with start 0 the order is sessionId ?1, userId
    // ?2, name ?3, eCode ?4, longitude ?5, latitude ?6 and compassDegress ?7. This order must stay
    // aligned with the column lists in the queries below.
    if (model.getSessionId() != null) {
      statement.bindString(start + 1, model.getSessionId());
    } else {
      statement.bindNull(start + 1);
    }

    if (model.getUserId() != null) {
      statement.bindString(start + 2, model.getUserId());
    } else {
      statement.bindNull(start + 2);
    }

    if (model.getName() != null) {
      statement.bindString(start + 3, model.getName());
    } else {
      statement.bindNull(start + 3);
    }

    if (model.getECode() != null) {
      statement.bindString(start + 4, model.getECode());
    } else {
      statement.bindNull(start + 4);
    }

    statement.bindDouble(start + 5, model.getLongitude());

    statement.bindDouble(start + 6, model.getLatitude());

    // compassDegress is bound with bindDouble to its REAL column, like the two coordinates.
    statement.bindDouble(start + 7, model.getCompassDegress());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DLocationShareMemberModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LocationShareMember`(`sessionId`,`userId`,`name`,`eCode`,`longitude`,`latitude`,`compassDegress`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the insert query, so compiled statements reuse the same binding positions.
    return "INSERT INTO `LocationShareMember`(`sessionId`,`userId`,`name`,`eCode`,`longitude`,`latitude`,`compassDegress`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Replaces any existing row that shares the userId primary key instead of failing, whatever
    // its sessionId.
    return "INSERT OR REPLACE INTO `LocationShareMember`(`sessionId`,`userId`,`name`,`eCode`,`longitude`,`latitude`,`compassDegress`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only userId is declared PRIMARY KEY; sessionId is an ordinary column whose values can repeat
    // across rows.
    return "CREATE TABLE IF NOT EXISTS `LocationShareMember`(`sessionId` TEXT,`userId` TEXT,`name` TEXT,`eCode` TEXT,`longitude` REAL,`latitude` REAL,`compassDegress` REAL, PRIMARY KEY(`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DLocationShareMemberModel model) {
    // A column absent from the cursor (index -1) or holding SQL NULL resets its field, to null for
    // strings and 0 for numbers, so a reused model does not keep values from an earlier row.
    int indexsessionId = cursor.getColumnIndex("sessionId");
    if (indexsessionId != -1 && !cursor.isNull(indexsessionId)) {
      model.setSessionId(cursor.getString(indexsessionId));
    } else {
      model.setSessionId(null);
    }

    int indexuserId = cursor.getColumnIndex("userId");
    if (indexuserId != -1 && !cursor.isNull(indexuserId)) {
      model.setUserId(cursor.getString(indexuserId));
    } else {
      model.setUserId(null);
    }

    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }

    int indexeCode = cursor.getColumnIndex("eCode");
    if (indexeCode != -1 && !cursor.isNull(indexeCode)) {
      model.setECode(cursor.getString(indexeCode));
    } else {
      model.setECode(null);
    }

    int indexlongitude = cursor.getColumnIndex("longitude");
    if (indexlongitude != -1 && !cursor.isNull(indexlongitude)) {
      model.setLongitude(cursor.getDouble(indexlongitude));
    } else {
      // For example, a row whose latitude is NULL still loads longitude normally, but latitude
      // comes back as 0, the same value as a stored 0.
      model.setLongitude(0);
    }

    int indexlatitude = cursor.getColumnIndex("latitude");
    if (indexlatitude != -1 && !cursor.isNull(indexlatitude)) {
      model.setLatitude(cursor.getDouble(indexlatitude));
    } else {
      model.setLatitude(0);
    }

    int indexcompassDegress = cursor.getColumnIndex("compassDegress");
    if (indexcompassDegress != -1 && !cursor.isNull(indexcompassDegress)) {
      // Read with getFloat, so the setter receives the stored REAL as a float.
      model.setCompassDegress(cursor.getFloat(indexcompassDegress));
    } else {
      model.setCompassDegress(0);
    }
  }

  @Override
  public final boolean exists(DLocationShareMemberModel model, DatabaseWrapper wrapper) {
    // Counts rows whose userId equals the model's userId; a count above zero means the member row
    // already exists.
    return new Select(Method.count())
    .from(DLocationShareMemberModel.class)
    .where(getPrimaryConditionClause(model))
    .count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DLocationShareMemberModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // sessionId is not part of the condition, so a lookup matches the user regardless of session.
    clause.and(DLocationShareMemberModel_Table.userId.eq(model.getUserId()));
    return clause;
  }

  @Override
  public final DLocationShareMemberModel newInstance() {
    return new DLocationShareMemberModel();
  }

  @Override
  public final BaseProperty getProperty(String key) {
    return DLocationShareMemberModel_Table.getProperty(key);
  }
}
