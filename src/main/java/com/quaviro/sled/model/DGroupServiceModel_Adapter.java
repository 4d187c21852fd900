/*
 * Maps DGroupServiceModel objects to and from rows of the GroupService SQLite table for DBFlow.
 * Writes take one of two paths, both covering the same 24 columns. The ContentValues path fills
 * values keyed by column name. The prepared-statement path binds by position, so its positions
 * must line up with the column lists in the INSERT queries. Reads go through loadFromCursor, which
 * finds each column by name and falls back to a default when it is missing or NULL. Dates pass
 * through the shared DateConverter as Long values, and rows are identified by the composite key
 * groupId plus id.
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

public final class DGroupServiceModel_Adapter extends ModelAdapter<DGroupServiceModel> {
  /**
   * Turns Date fields into Long values for storage and back on load; the ContentValues path, the
   * statement path and loadFromCursor all share it.
   */
  private final DateConverter dateConverter;

  public DGroupServiceModel_Adapter(DatabaseHolder holder) {
    // Whatever converter the holder has registered for Date is cast to DateConverter, so a
    // converter of any other class registered for Date makes construction fail with
    // ClassCastException.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupServiceModel> getModelClass() {
    return DGroupServiceModel.class;
  }

  @Override
  public final String getTableName() {
    // Already quoted in backticks, so it can be placed straight into SQL text.
    return "`GroupService`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DGroupServiceModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DGroupServiceModel model) {
    // Object-typed fields are null-checked so a null is stored as SQL NULL through putNull; the
    // primitive int and boolean fields further down are always written with a value.
    if (model.groupId != null) {
      values.put(DGroupServiceModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(DGroupServiceModel_Table.groupId.getCursorKey());
    }

    if (model.id != null) {
      values.put(DGroupServiceModel_Table.id.getCursorKey(), model.id);
    } else {
      values.putNull(DGroupServiceModel_Table.id.getCursorKey());
    }

    if (model.category != null) {
      values.put(DGroupServiceModel_Table.category.getCursorKey(), model.category);
    } else {
      values.putNull(DGroupServiceModel_Table.category.getCursorKey());
    }

    if (model.categoryName != null) {
      values.put(DGroupServiceModel_Table.categoryName.getCursorKey(), model.categoryName);
    } else {
      values.putNull(DGroupServiceModel_Table.categoryName.getCursorKey());
    }

    if (model.name != null) {
      values.put(DGroupServiceModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DGroupServiceModel_Table.name.getCursorKey());
    }

    // Primitive ints cannot be null, so these columns always get a value; a model whose field was
    // never set stores 0.
    values.put(DGroupServiceModel_Table.orderNo.getCursorKey(), model.orderNo);
    values.put(DGroupServiceModel_Table.type.getCursorKey(), model.type);
    values.put(DGroupServiceModel_Table.recommend.getCursorKey(), model.recommend);
    values.put(DGroupServiceModel_Table.status.getCursorKey(), model.status);
    if (model.icon != null) {
      values.put(DGroupServiceModel_Table.icon.getCursorKey(), model.icon);
    } else {
      values.putNull(DGroupServiceModel_Table.icon.getCursorKey());
    }

    if (model.actionParams != null) {
      values.put(DGroupServiceModel_Table.actionParams.getCursorKey(), model.actionParams);
    } else {
      values.putNull(DGroupServiceModel_Table.actionParams.getCursorKey());
    }

    if (model.createdBy != null) {
      values.put(DGroupServiceModel_Table.createdBy.getCursorKey(), model.createdBy);
    } else {
      values.putNull(DGroupServiceModel_Table.createdBy.getCursorKey());
    }

    // A null Date short-circuits before the converter is called; otherwise the converted Long goes
    // into the INTEGER column.
    Long refcreatedTime = model.createdTime != null ? dateConverter.getDBValue(model.createdTime) : null;
    if (refcreatedTime != null) {
      values.put(DGroupServiceModel_Table.createdTime.getCursorKey(), refcreatedTime);
    } else {
      values.putNull(DGroupServiceModel_Table.createdTime.getCursorKey());
    }

    if (model.modifiedBy != null) {
      values.put(DGroupServiceModel_Table.modifiedBy.getCursorKey(), model.modifiedBy);
    } else {
      values.putNull(DGroupServiceModel_Table.modifiedBy.getCursorKey());
    }

    Long refmodifiedTime = model.modifiedTime != null ? dateConverter.getDBValue(model.modifiedTime) : null;
    if (refmodifiedTime != null) {
      values.put(DGroupServiceModel_Table.modifiedTime.getCursorKey(), refmodifiedTime);
    } else {
      values.putNull(DGroupServiceModel_Table.modifiedTime.getCursorKey());
    }

    // Booleans become 1 or 0 for the INTEGER column; loadFromCursor treats only 1 as true.
    values.put(DGroupServiceModel_Table.isFavorite.getCursorKey(), model.isFavorite ? 1 : 0);
    values.put(DGroupServiceModel_Table.isAvailable.getCursorKey(), model.isAvailable ? 1 : 0);
    if (model.description != null) {
      values.put(DGroupServiceModel_Table.description.getCursorKey(), model.description);
    } else {
      values.putNull(DGroupServiceModel_Table.description.getCursorKey());
    }

    values.put(DGroupServiceModel_Table.isTrial.getCursorKey(), model.isTrial ? 1 : 0);
    values.put(DGroupServiceModel_Table.securityType.getCursorKey(), model.securityType);
    values.put(DGroupServiceModel_Table.isSupportParams.getCursorKey(), model.isSupportParams ? 1 : 0);
    values.put(DGroupServiceModel_Table.transferLevel.getCursorKey(), model.transferLevel);
    if (model.code != null) {
      values.put(DGroupServiceModel_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(DGroupServiceModel_Table.code.getCursorKey());
    }

    values.put(DGroupServiceModel_Table.isHidden.getCursorKey(), model.isHidden ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupServiceModel model) {
    // Update values carry the same columns as inserts, including the key columns groupId and id.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupServiceModel model,
      int start) {
    // Parameter positions are 1-based and shifted by start. With start 0, groupId binds to 1 and
    // isHidden to 24, following the column order of the INSERT queries below. Moving a bind here
    // without moving the matching column in those lists would write values into the wrong columns.
    if (model.groupId != null) {
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }

    if (model.id != null) {
      statement.bindString(start + 2, model.id);
    } else {
      statement.bindNull(start + 2);
    }

    if (model.category != null) {
      statement.bindString(start + 3, model.category);
    } else {
      statement.bindNull(start + 3);
    }

    if (model.categoryName != null) {
      statement.bindString(start + 4, model.categoryName);
    } else {
      statement.bindNull(start + 4);
    }

    if (model.name != null) {
      statement.bindString(start + 5, model.name);
    } else {
      statement.bindNull(start + 5);
    }

    // No null check is needed for these primitive fields; each is bound as a long.
    statement.bindLong(start + 6, model.orderNo);
    statement.bindLong(start + 7, model.type);
    statement.bindLong(start + 8, model.recommend);
    statement.bindLong(start + 9, model.status);
    if (model.icon != null) {
      statement.bindString(start + 10, model.icon);
    } else {
      statement.bindNull(start + 10);
    }

    if (model.actionParams != null) {
      statement.bindString(start + 11, model.actionParams);
    } else {
      statement.bindNull(start + 11);
    }

    if (model.createdBy != null) {
      statement.bindString(start + 12, model.createdBy);
    } else {
      statement.bindNull(start + 12);
    }

    // Same null-safe Date conversion as in bindToInsertValues, bound as a long at position 13.
    Long refcreatedTime = model.createdTime != null ? dateConverter.getDBValue(model.createdTime) : null;
    if (refcreatedTime != null) {
      statement.bindLong(start + 13, refcreatedTime);
    } else {
      statement.bindNull(start + 13);
    }

    if (model.modifiedBy != null) {
      statement.bindString(start + 14, model.modifiedBy);
    } else {
      statement.bindNull(start + 14);
    }

    Long refmodifiedTime = model.modifiedTime != null ? dateConverter.getDBValue(model.modifiedTime) : null;
    if (refmodifiedTime != null) {
      statement.bindLong(start + 15, refmodifiedTime);
    } else {
      statement.bindNull(start + 15);
    }

    // Booleans bind as 1 or 0, the same encoding as the ContentValues path.
    statement.bindLong(start + 16, model.isFavorite ? 1 : 0);
    statement.bindLong(start + 17, model.isAvailable ? 1 : 0);
    if (model.description != null) {
      statement.bindString(start + 18, model.description);
    } else {
      statement.bindNull(start + 18);
    }

    statement.bindLong(start + 19, model.isTrial ? 1 : 0);
    statement.bindLong(start + 20, model.securityType);
    statement.bindLong(start + 21, model.isSupportParams ? 1 : 0);
    statement.bindLong(start + 22, model.transferLevel);
    if (model.code != null) {
      statement.bindString(start + 23, model.code);
    } else {
      statement.bindNull(start + 23);
    }

    statement.bindLong(start + 24, model.isHidden ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupServiceModel model) {
    // Binds from position 1, which fits the 24-placeholder INSERT statements.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The column list and the 24 placeholders must stay in step with the positions used in
    // bindToInsertStatement.
    return "INSERT INTO `GroupService`(`groupId`,`id`,`category`,`categoryName`,`name`,`orderNo`,`type`,`recommend`,`status`,`icon`,`actionParams`,`createdBy`,`createdTime`,`modifiedBy`,`modifiedTime`,`isFavorite`,`isAvailable`,`description`,`isTrial`,`securityType`,`isSupportParams`,`transferLevel`,`code`,`isHidden`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query, so the compiled statement uses the same positions.
    return "INSERT INTO `GroupService`(`groupId`,`id`,`category`,`categoryName`,`name`,`orderNo`,`type`,`recommend`,`status`,`icon`,`actionParams`,`createdBy`,`createdTime`,`modifiedBy`,`modifiedTime`,`isFavorite`,`isAvailable`,`description`,`isTrial`,`securityType`,`isSupportParams`,`transferLevel`,`code`,`isHidden`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // If a row with the same primary key (groupId, id) already exists, SQLite replaces it instead
    // of raising a constraint error.
    return "INSERT OR REPLACE INTO `GroupService`(`groupId`,`id`,`category`,`categoryName`,`name`,`orderNo`,`type`,`recommend`,`status`,`icon`,`actionParams`,`createdBy`,`createdTime`,`modifiedBy`,`modifiedTime`,`isFavorite`,`isAvailable`,`description`,`isTrial`,`securityType`,`isSupportParams`,`transferLevel`,`code`,`isHidden`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The key is composite, groupId plus id, and booleans and dates are INTEGER columns. Because
    // of IF NOT EXISTS, a table that already exists is left as it is, so a column added here does
    // not appear in a database that already holds the table.
    return "CREATE TABLE IF NOT EXISTS `GroupService`(`groupId` TEXT,`id` TEXT,`category` TEXT,`categoryName` TEXT,`name` TEXT,`orderNo` INTEGER,`type` INTEGER,`recommend` INTEGER,`status` INTEGER,`icon` TEXT,`actionParams` TEXT,`createdBy` TEXT,`createdTime` INTEGER,`modifiedBy` TEXT,`modifiedTime` INTEGER,`isFavorite` INTEGER,`isAvailable` INTEGER,`description` TEXT,`isTrial` INTEGER,`securityType` INTEGER,`isSupportParams` INTEGER,`transferLevel` INTEGER,`code` TEXT,`isHidden` INTEGER, PRIMARY KEY(`groupId`,`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupServiceModel model) {
    // A column absent from the cursor gives index -1, and that case and SQL NULL both set the
    // field default. A cursor that selects only some columns therefore resets the unselected
    // fields instead of keeping their earlier values.
    int indexgroupId = cursor.getColumnIndex("groupId");
    if (indexgroupId != -1 && !cursor.isNull(indexgroupId)) {
      model.groupId = cursor.getString(indexgroupId);
    } else {
      model.groupId = null;
    }

    int indexid = cursor.getColumnIndex("id");
    if (indexid != -1 && !cursor.isNull(indexid)) {
      model.id = cursor.getString(indexid);
    } else {
      model.id = null;
    }

    int indexcategory = cursor.getColumnIndex("category");
    if (indexcategory != -1 && !cursor.isNull(indexcategory)) {
      model.category = cursor.getString(indexcategory);
    } else {
      model.category = null;
    }

    int indexcategoryName = cursor.getColumnIndex("categoryName");
    if (indexcategoryName != -1 && !cursor.isNull(indexcategoryName)) {
      model.categoryName = cursor.getString(indexcategoryName);
    } else {
      model.categoryName = null;
    }

    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.name = cursor.getString(indexname);
    } else {
      model.name = null;
    }

    int indexorderNo = cursor.getColumnIndex("orderNo");
    if (indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
      // A NULL or missing int column becomes 0, which cannot be told apart from a stored 0.
      model.orderNo = cursor.getInt(indexorderNo);
    } else {
      model.orderNo = 0;
    }

    int indextype = cursor.getColumnIndex("type");
    if (indextype != -1 && !cursor.isNull(indextype)) {
      model.type = cursor.getInt(indextype);
    } else {
      model.type = 0;
    }

    int indexrecommend = cursor.getColumnIndex("recommend");
    if (indexrecommend != -1 && !cursor.isNull(indexrecommend)) {
      model.recommend = cursor.getInt(indexrecommend);
    } else {
      model.recommend = 0;
    }

    int indexstatus = cursor.getColumnIndex("status");
    if (indexstatus != -1 && !cursor.isNull(indexstatus)) {
      model.status = cursor.getInt(indexstatus);
    } else {
      model.status = 0;
    }

    int indexicon = cursor.getColumnIndex("icon");
    if (indexicon != -1 && !cursor.isNull(indexicon)) {
      model.icon = cursor.getString(indexicon);
    } else {
      model.icon = null;
    }

    int indexactionParams = cursor.getColumnIndex("actionParams");
    if (indexactionParams != -1 && !cursor.isNull(indexactionParams)) {
      model.actionParams = cursor.getString(indexactionParams);
    } else {
      model.actionParams = null;
    }

    int indexcreatedBy = cursor.getColumnIndex("createdBy");
    if (indexcreatedBy != -1 && !cursor.isNull(indexcreatedBy)) {
      model.createdBy = cursor.getString(indexcreatedBy);
    } else {
      model.createdBy = null;
    }

    int indexcreatedTime = cursor.getColumnIndex("createdTime");
    if (indexcreatedTime != -1 && !cursor.isNull(indexcreatedTime)) {
      // The stored Long is turned back into a Date; NULL or a missing column gives a null Date.
      model.createdTime = dateConverter.getModelValue(cursor.getLong(indexcreatedTime));
    } else {
      model.createdTime = null;
    }

    int indexmodifiedBy = cursor.getColumnIndex("modifiedBy");
    if (indexmodifiedBy != -1 && !cursor.isNull(indexmodifiedBy)) {
      model.modifiedBy = cursor.getString(indexmodifiedBy);
    } else {
      model.modifiedBy = null;
    }

    int indexmodifiedTime = cursor.getColumnIndex("modifiedTime");
    if (indexmodifiedTime != -1 && !cursor.isNull(indexmodifiedTime)) {
      model.modifiedTime = dateConverter.getModelValue(cursor.getLong(indexmodifiedTime));
    } else {
      model.modifiedTime = null;
    }

    int indexisFavorite = cursor.getColumnIndex("isFavorite");
    if (indexisFavorite != -1 && !cursor.isNull(indexisFavorite)) {
      // Only exactly 1 counts as true, so a stored 2 or -1 loads as false.
      model.isFavorite = cursor.getInt(indexisFavorite) == 1;
    } else {
      model.isFavorite = false;
    }

    int indexisAvailable = cursor.getColumnIndex("isAvailable");
    if (indexisAvailable != -1 && !cursor.isNull(indexisAvailable)) {
      model.isAvailable = cursor.getInt(indexisAvailable) == 1;
    } else {
      model.isAvailable = false;
    }

    int indexdescription = cursor.getColumnIndex("description");
    if (indexdescription != -1 && !cursor.isNull(indexdescription)) {
      model.description = cursor.getString(indexdescription);
    } else {
      model.description = null;
    }

    int indexisTrial = cursor.getColumnIndex("isTrial");
    if (indexisTrial != -1 && !cursor.isNull(indexisTrial)) {
      model.isTrial = cursor.getInt(indexisTrial) == 1;
    } else {
      model.isTrial = false;
    }

    int indexsecurityType = cursor.getColumnIndex("securityType");
    if (indexsecurityType != -1 && !cursor.isNull(indexsecurityType)) {
      model.securityType = cursor.getInt(indexsecurityType);
    } else {
      model.securityType = 0;
    }

    int indexisSupportParams = cursor.getColumnIndex("isSupportParams");
    if (indexisSupportParams != -1 && !cursor.isNull(indexisSupportParams)) {
      model.isSupportParams = cursor.getInt(indexisSupportParams) == 1;
    } else {
      model.isSupportParams = false;
    }

    int indextransferLevel = cursor.getColumnIndex("transferLevel");
    if (indextransferLevel != -1 && !cursor.isNull(indextransferLevel)) {
      model.transferLevel = cursor.getInt(indextransferLevel);
    } else {
      model.transferLevel = 0;
    }

    int indexcode = cursor.getColumnIndex("code");
    if (indexcode != -1 && !cursor.isNull(indexcode)) {
      model.code = cursor.getString(indexcode);
    } else {
      model.code = null;
    }

    int indexisHidden = cursor.getColumnIndex("isHidden");
    if (indexisHidden != -1 && !cursor.isNull(indexisHidden)) {
      model.isHidden = cursor.getInt(indexisHidden) == 1;
    } else {
      model.isHidden = false;
    }
  }

  @Override
  public final boolean exists(DGroupServiceModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match the composite key; any count above zero means the row exists.
    return new Select(Method.count()).from(DGroupServiceModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupServiceModel model) {
    // Both key columns are joined with AND, so a row matches only when groupId and id are both
    // equal.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DGroupServiceModel_Table.groupId.eq(model.groupId));
    clause.and(DGroupServiceModel_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final DGroupServiceModel newInstance() {
    // A fresh instance holds its field defaults until loadFromCursor overwrites each column-backed
    // field.
    return new DGroupServiceModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, which throws IllegalArgumentException for an unknown column
    // name.
    return DGroupServiceModel_Table.getProperty(name);
  }
}
