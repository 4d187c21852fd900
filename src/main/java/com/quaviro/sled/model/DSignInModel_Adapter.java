/*
 * Maps DSignInModel objects to and from rows of the `SignIn` SQLite table for DBFlow's
 * ModelAdapter machinery. Writes go through bindToInsertValues, which fills ContentValues keyed by
 * column, or through bindToInsertStatement, which fills positional placeholders. Reads go through
 * loadFromCursor, and existence checks run a COUNT query built on the checkinInfoId primary-key
 * clause. The only instance state is the Date converter fetched once in the constructor and shared
 * by the write and read paths for checkinTime. Column metadata and name lookup come from
 * DSignInModel_Table, whose column order must match the SQL strings and slot offsets here.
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

public final class DSignInModel_Adapter extends ModelAdapter<DSignInModel> {
  /**
   * Converter for checkinTime, used by both bind methods and by loadFromCursor so a stored value
   * round-trips through the same Long form.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DSignInModel_Adapter(DatabaseHolder holder) {
    // Looked up by Date class from the holder; the cast requires the holder to map Date to a
    // DateConverter, otherwise construction fails with a ClassCastException.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DSignInModel> getModelClass() {
    return DSignInModel.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted, matching the quoting used in the SQL strings below.
    return "`SignIn`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DSignInModel_Table.getAllColumnProperties();
  }

  /**
   * Every column gets an entry, with putNull for null references, so values built here for an
   * update also clear columns whose fields are null instead of leaving the old values in place.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DSignInModel model) {
    if (model.checkinInfoId != null) {
      values.put(DSignInModel_Table.checkinInfoId.getCursorKey(), model.checkinInfoId);
    } else {
      values.putNull(DSignInModel_Table.checkinInfoId.getCursorKey());
    }
    if (model.checkinUserId != null) {
      values.put(DSignInModel_Table.checkinUserId.getCursorKey(), model.checkinUserId);
    } else {
      values.putNull(DSignInModel_Table.checkinUserId.getCursorKey());
    }
    if (model.checkinUserName != null) {
      values.put(DSignInModel_Table.checkinUserName.getCursorKey(), model.checkinUserName);
    } else {
      values.putNull(DSignInModel_Table.checkinUserName.getCursorKey());
    }
    // The Date goes through the converter to a Long before storage; a null Date skips the
    // converter and is stored as SQL NULL.
    Long refcheckinTime = model.checkinTime != null ? global_typeConverterDateConverter.getDBValue(model.checkinTime) : null;
    if (refcheckinTime != null) {
      values.put(DSignInModel_Table.checkinTime.getCursorKey(), refcheckinTime);
    } else {
      values.putNull(DSignInModel_Table.checkinTime.getCursorKey());
    }
    if (model.longitude != null) {
      values.put(DSignInModel_Table.longitude.getCursorKey(), model.longitude);
    } else {
      values.putNull(DSignInModel_Table.longitude.getCursorKey());
    }
    if (model.latitude != null) {
      values.put(DSignInModel_Table.latitude.getCursorKey(), model.latitude);
    } else {
      values.putNull(DSignInModel_Table.latitude.getCursorKey());
    }
    if (model.address != null) {
      values.put(DSignInModel_Table.address.getCursorKey(), model.address);
    } else {
      values.putNull(DSignInModel_Table.address.getCursorKey());
    }
    if (model.description != null) {
      values.put(DSignInModel_Table.description.getCursorKey(), model.description);
    } else {
      values.putNull(DSignInModel_Table.description.getCursorKey());
    }
    if (model.images != null) {
      values.put(DSignInModel_Table.images.getCursorKey(), model.images);
    } else {
      values.putNull(DSignInModel_Table.images.getCursorKey());
    }
    if (model.checkinReceivers != null) {
      values.put(DSignInModel_Table.checkinReceivers.getCursorKey(), model.checkinReceivers);
    } else {
      values.putNull(DSignInModel_Table.checkinReceivers.getCursorKey());
    }
    if (model.messageReceivers != null) {
      values.put(DSignInModel_Table.messageReceivers.getCursorKey(), model.messageReceivers);
    } else {
      values.putNull(DSignInModel_Table.messageReceivers.getCursorKey());
    }
    // Primitive booleans can never be null, so they are always written, as 1 for true and 0 for
    // false.
    values.put(DSignInModel_Table.isPublic.getCursorKey(), model.isPublic ? 1 : 0);
    values.put(DSignInModel_Table.publishToBlog.getCursorKey(), model.publishToBlog ? 1 : 0);
    if (model.checkinReceiversName != null) {
      values.put(DSignInModel_Table.checkinReceiversName.getCursorKey(), model.checkinReceiversName);
    } else {
      values.putNull(DSignInModel_Table.checkinReceiversName.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DSignInModel model) {
    // Update values are the same as insert values, including the primary-key column checkinInfoId.
    bindToInsertValues(values, model);
  }

  /**
   * Binds fields into 1-based SQLite parameter slots offset by start, in the same order as the
   * column list of the INSERT queries; with start 0, checkinTime lands in slot 4 and
   * checkinReceiversName in slot 14. Reordering the SQL columns without changing these offsets
   * would store values in the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DSignInModel model,
      int start) {
    // Every slot is set on every call, with bindNull for null fields, so no slot keeps an earlier
    // binding.
    if (model.checkinInfoId != null) {
      statement.bindString(start + 1, model.checkinInfoId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.checkinUserId != null) {
      statement.bindString(start + 2, model.checkinUserId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.checkinUserName != null) {
      statement.bindString(start + 3, model.checkinUserName);
    } else {
      statement.bindNull(start + 3);
    }
    // Same conversion as the ContentValues path, bound with bindLong because the column is
    // INTEGER.
    Long refcheckinTime = model.checkinTime != null ? global_typeConverterDateConverter.getDBValue(model.checkinTime) : null;
    if (refcheckinTime != null) {
      statement.bindLong(start + 4, refcheckinTime);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.longitude != null) {
      statement.bindString(start + 5, model.longitude);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.latitude != null) {
      statement.bindString(start + 6, model.latitude);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.address != null) {
      statement.bindString(start + 7, model.address);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.description != null) {
      statement.bindString(start + 8, model.description);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.images != null) {
      statement.bindString(start + 9, model.images);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.checkinReceivers != null) {
      statement.bindString(start + 10, model.checkinReceivers);
    } else {
      statement.bindNull(start + 10);
    }
    if (model.messageReceivers != null) {
      statement.bindString(start + 11, model.messageReceivers);
    } else {
      statement.bindNull(start + 11);
    }
    statement.bindLong(start + 12, model.isPublic ? 1 : 0);
    statement.bindLong(start + 13, model.publishToBlog ? 1 : 0);
    if (model.checkinReceiversName != null) {
      statement.bindString(start + 14, model.checkinReceiversName);
    } else {
      statement.bindNull(start + 14);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DSignInModel model) {
    // Offset 0 lines the slots up with the 14 placeholders of the statement, which start at index
    // 1.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SignIn`(`checkinInfoId`,`checkinUserId`,`checkinUserName`,`checkinTime`,`longitude`,`latitude`,`address`,`description`,`images`,`checkinReceivers`,`messageReceivers`,`isPublic`,`publishToBlog`,`checkinReceiversName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to getInsertStatementQuery, so the compiled statement is a plain INSERT that fails
    // on a duplicate checkinInfoId.
    return "INSERT INTO `SignIn`(`checkinInfoId`,`checkinUserId`,`checkinUserName`,`checkinTime`,`longitude`,`latitude`,`address`,`description`,`images`,`checkinReceivers`,`messageReceivers`,`isPublic`,`publishToBlog`,`checkinReceiversName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // On a conflict with an existing checkinInfoId, OR REPLACE deletes the old row and inserts
    // this one instead of failing.
    return "INSERT OR REPLACE INTO `SignIn`(`checkinInfoId`,`checkinUserId`,`checkinUserName`,`checkinTime`,`longitude`,`latitude`,`address`,`description`,`images`,`checkinReceivers`,`messageReceivers`,`isPublic`,`publishToBlog`,`checkinReceiversName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // checkinInfoId is the sole primary key and is TEXT; the Date and boolean fields use INTEGER
    // columns, matching the bind methods. IF NOT EXISTS makes a repeated call a no-op.
    return "CREATE TABLE IF NOT EXISTS `SignIn`(`checkinInfoId` TEXT,`checkinUserId` TEXT,`checkinUserName` TEXT,`checkinTime` INTEGER,`longitude` TEXT,`latitude` TEXT,`address` TEXT,`description` TEXT,`images` TEXT,`checkinReceivers` TEXT,`messageReceivers` TEXT,`isPublic` INTEGER,`publishToBlog` INTEGER,`checkinReceiversName` TEXT, PRIMARY KEY(`checkinInfoId`));";
  }

  /**
   * Looks each column up by name, not position, so a cursor over a projection with only some
   * columns still loads. A missing column (index -1) or SQL NULL sets the field to null, or to
   * false for the booleans, overwriting whatever the model held.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DSignInModel model) {
    int index_checkinInfoId = cursor.getColumnIndex("checkinInfoId");
    if (index_checkinInfoId != -1 && !cursor.isNull(index_checkinInfoId)) {
      model.checkinInfoId = cursor.getString(index_checkinInfoId);
    } else {
      model.checkinInfoId = null;
    }
    int index_checkinUserId = cursor.getColumnIndex("checkinUserId");
    if (index_checkinUserId != -1 && !cursor.isNull(index_checkinUserId)) {
      model.checkinUserId = cursor.getString(index_checkinUserId);
    } else {
      model.checkinUserId = null;
    }
    int index_checkinUserName = cursor.getColumnIndex("checkinUserName");
    if (index_checkinUserName != -1 && !cursor.isNull(index_checkinUserName)) {
      model.checkinUserName = cursor.getString(index_checkinUserName);
    } else {
      model.checkinUserName = null;
    }
    int index_checkinTime = cursor.getColumnIndex("checkinTime");
    if (index_checkinTime != -1 && !cursor.isNull(index_checkinTime)) {
      // Reverses the write-side conversion, turning the stored Long back into a Date through the
      // same converter.
      model.checkinTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_checkinTime));
    } else {
      model.checkinTime = null;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getString(index_longitude);
    } else {
      model.longitude = null;
    }
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getString(index_latitude);
    } else {
      model.latitude = null;
    }
    int index_address = cursor.getColumnIndex("address");
    if (index_address != -1 && !cursor.isNull(index_address)) {
      model.address = cursor.getString(index_address);
    } else {
      model.address = null;
    }
    int index_description = cursor.getColumnIndex("description");
    if (index_description != -1 && !cursor.isNull(index_description)) {
      model.description = cursor.getString(index_description);
    } else {
      model.description = null;
    }
    int index_images = cursor.getColumnIndex("images");
    if (index_images != -1 && !cursor.isNull(index_images)) {
      model.images = cursor.getString(index_images);
    } else {
      model.images = null;
    }
    int index_checkinReceivers = cursor.getColumnIndex("checkinReceivers");
    if (index_checkinReceivers != -1 && !cursor.isNull(index_checkinReceivers)) {
      model.checkinReceivers = cursor.getString(index_checkinReceivers);
    } else {
      model.checkinReceivers = null;
    }
    int index_messageReceivers = cursor.getColumnIndex("messageReceivers");
    if (index_messageReceivers != -1 && !cursor.isNull(index_messageReceivers)) {
      model.messageReceivers = cursor.getString(index_messageReceivers);
    } else {
      model.messageReceivers = null;
    }
    int index_isPublic = cursor.getColumnIndex("isPublic");
    if (index_isPublic != -1 && !cursor.isNull(index_isPublic)) {
      // Only exactly 1 reads as true; 0 or any other integer, such as 2, gives false.
      model.isPublic = cursor.getInt(index_isPublic) == 1;
    } else {
      model.isPublic = false;
    }
    int index_publishToBlog = cursor.getColumnIndex("publishToBlog");
    if (index_publishToBlog != -1 && !cursor.isNull(index_publishToBlog)) {
      model.publishToBlog = cursor.getInt(index_publishToBlog) == 1;
    } else {
      model.publishToBlog = false;
    }
    int index_checkinReceiversName = cursor.getColumnIndex("checkinReceiversName");
    if (index_checkinReceiversName != -1 && !cursor.isNull(index_checkinReceiversName)) {
      model.checkinReceiversName = cursor.getString(index_checkinReceiversName);
    } else {
      model.checkinReceiversName = null;
    }
  }

  @Override
  public final boolean exists(DSignInModel model, DatabaseWrapper wrapper) {
    // Counts rows that match the primary-key clause and returns true when there is at least one.
    return new Select(Method.count()).from(DSignInModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DSignInModel model) {
    // The clause holds a single equality on checkinInfoId, the table's only primary-key column.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DSignInModel_Table.checkinInfoId.eq(model.checkinInfoId));
    return clause;
  }

  @Override
  public final DSignInModel newInstance() {
    // Returns an empty model for loadFromCursor to fill.
    return new DSignInModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, so an unknown name throws IllegalArgumentException there.
    return DSignInModel_Table.getProperty(name);
  }
}
