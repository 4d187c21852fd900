/*
 * Maps DOrganizationModel objects to and from rows of the Organization table for DBFlow. Writes go
 * through bindToInsertValues for ContentValues or bindToInsertStatement for prepared statements.
 * Both emit the same twenty columns, in the order the insert queries list them. Reads go through
 * loadFromCursor, which looks each column up by name. The Date converter fetched at construction
 * is the only state, and both writing and reading lastUpdatedDate use it. The orgId column
 * identifies a row for exists and getPrimaryConditionClause, and it is also the primary key in the
 * creation query.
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

public final class DOrganizationModel_Adapter extends ModelAdapter<DOrganizationModel> {
  /**
   * Converts lastUpdatedDate between a Date and the Long stored in the INTEGER column, for both
   * the write and the read paths.
   */
  private final DateConverter dateConverter;

  public DOrganizationModel_Adapter(DatabaseHolder holder) {
    // If the holder has a Date converter of another class, this cast throws ClassCastException
    // while the adapter is being built.
    dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DOrganizationModel> getModelClass() {
    return DOrganizationModel.class;
  }

  @Override
  public final String getTableName() {
    return "`Organization`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DOrganizationModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DOrganizationModel model) {
    // The date is converted once, before any column is written; a null Date stays null here and is
    // handled where lastUpdatedDate is put.
    Long refdateConverterLastUpdatedDate = model.getLastUpdatedDate() != null ? dateConverter.getDBValue(model.getLastUpdatedDate()) : null;
    // Nullable strings all follow this pattern: a value is put as is, and a null becomes an
    // explicit NULL through putNull rather than being left out, so update values built from this
    // also clear the column.
    if (model.getOrgId() != null) {
      values.put(DOrganizationModel_Table.orgId.getCursorKey(), model.getOrgId());
    } else {
      values.putNull(DOrganizationModel_Table.orgId.getCursorKey());
    }

    if (model.getName() != null) {
      values.put(DOrganizationModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DOrganizationModel_Table.name.getCursorKey());
    }

    if (model.getFullName() != null) {
      values.put(DOrganizationModel_Table.fullName.getCursorKey(), model.getFullName());
    } else {
      values.putNull(DOrganizationModel_Table.fullName.getCursorKey());
    }

    if (model.getKeyword() != null) {
      values.put(DOrganizationModel_Table.keyword.getCursorKey(), model.getKeyword());
    } else {
      values.putNull(DOrganizationModel_Table.keyword.getCursorKey());
    }

    if (model.getParentId() != null) {
      values.put(DOrganizationModel_Table.parentId.getCursorKey(), model.getParentId());
    } else {
      values.putNull(DOrganizationModel_Table.parentId.getCursorKey());
    }

    if (model.getCode() != null) {
      values.put(DOrganizationModel_Table.code.getCursorKey(), model.getCode());
    } else {
      values.putNull(DOrganizationModel_Table.code.getCursorKey());
    }

    if (model.getFullcode() != null) {
      values.put(DOrganizationModel_Table.fullcode.getCursorKey(), model.getFullcode());
    } else {
      values.putNull(DOrganizationModel_Table.fullcode.getCursorKey());
    }

    if (model.getTelephone() != null) {
      values.put(DOrganizationModel_Table.telephone.getCursorKey(), model.getTelephone());
    } else {
      values.putNull(DOrganizationModel_Table.telephone.getCursorKey());
    }

    if (model.getEmail() != null) {
      values.put(DOrganizationModel_Table.email.getCursorKey(), model.getEmail());
    } else {
      values.putNull(DOrganizationModel_Table.email.getCursorKey());
    }

    // orderNo is put without a null branch, as are bulletinCount, msgReceiveType and type at the
    // end.
    values.put(DOrganizationModel_Table.orderNo.getCursorKey(), model.getOrderNo());
    if (model.getNotes() != null) {
      values.put(DOrganizationModel_Table.notes.getCursorKey(), model.getNotes());
    } else {
      values.putNull(DOrganizationModel_Table.notes.getCursorKey());
    }

    // Booleans are stored as INTEGER 1 or 0, and loadFromCursor treats only 1 as true.
    values.put(DOrganizationModel_Table.enableChat.getCursorKey(), model.isEnableChat() ? 1 : 0);
    // A null date is written as 0 rather than NULL, so after a write through this method the
    // column always holds a number.
    if (refdateConverterLastUpdatedDate != null) {
      values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(), refdateConverterLastUpdatedDate);
    } else {
      values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(), 0);
    }

    if (model.getOrgNum() != null) {
      values.put(DOrganizationModel_Table.orgNum.getCursorKey(), model.getOrgNum());
    } else {
      values.putNull(DOrganizationModel_Table.orgNum.getCursorKey());
    }

    values.put(DOrganizationModel_Table.isHidden.getCursorKey(), model.isHidden() ? 1 : 0);
    values.put(DOrganizationModel_Table.isBranch.getCursorKey(), model.isBranch() ? 1 : 0);
    values.put(DOrganizationModel_Table.isAdmin.getCursorKey(), model.isAdmin() ? 1 : 0);
    values.put(DOrganizationModel_Table.bulletinCount.getCursorKey(), model.getBulletinCount());
    values.put(DOrganizationModel_Table.msgReceiveType.getCursorKey(), model.getMsgReceiveType());
    values.put(DOrganizationModel_Table.type.getCursorKey(), model.getType());
  }

  @Override
  public final void bindToContentValues(ContentValues values, DOrganizationModel model) {
    // ContentValues for updates are built exactly as for inserts, so orgId is included in every
    // update's values.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DOrganizationModel model,
                                          int start) {
    // Parameter indices are 1-based and shifted by start: with start 0, orgId binds to 1 and type
    // to 20, matching the column list of the insert queries. Reordering a bind without changing
    // the queries would put values into the wrong columns.
    Long refdateConverterLastUpdatedDate = model.getLastUpdatedDate() != null ? dateConverter.getDBValue(model.getLastUpdatedDate()) : null;
    if (model.getOrgId() != null) {
      statement.bindString(1 + start, model.getOrgId());
    } else {
      statement.bindNull(1 + start);
    }

    if (model.getName() != null) {
      statement.bindString(2 + start, model.getName());
    } else {
      statement.bindNull(2 + start);
    }

    if (model.getFullName() != null) {
      statement.bindString(3 + start, model.getFullName());
    } else {
      statement.bindNull(3 + start);
    }

    if (model.getKeyword() != null) {
      statement.bindString(4 + start, model.getKeyword());
    } else {
      statement.bindNull(4 + start);
    }

    if (model.getParentId() != null) {
      statement.bindString(5 + start, model.getParentId());
    } else {
      statement.bindNull(5 + start);
    }

    if (model.getCode() != null) {
      statement.bindString(6 + start, model.getCode());
    } else {
      statement.bindNull(6 + start);
    }

    if (model.getFullcode() != null) {
      statement.bindString(7 + start, model.getFullcode());
    } else {
      statement.bindNull(7 + start);
    }

    if (model.getTelephone() != null) {
      statement.bindString(8 + start, model.getTelephone());
    } else {
      statement.bindNull(8 + start);
    }

    if (model.getEmail() != null) {
      statement.bindString(9 + start, model.getEmail());
    } else {
      statement.bindNull(9 + start);
    }

    // orderNo is bound as a long with no null branch, like the boolean flags and the trailing
    // counts below.
    statement.bindLong(10 + start, model.getOrderNo());
    if (model.getNotes() != null) {
      statement.bindString(11 + start, model.getNotes());
    } else {
      statement.bindNull(11 + start);
    }

    statement.bindLong(12 + start, model.isEnableChat() ? 1 : 0);
    // This follows the same rule as the ContentValues path: a missing date binds 0, so both write
    // paths store identical rows for the same model.
    if (refdateConverterLastUpdatedDate != null) {
      statement.bindLong(13 + start, refdateConverterLastUpdatedDate);
    } else {
      statement.bindLong(13 + start, 0);
    }

    if (model.getOrgNum() != null) {
      statement.bindString(14 + start, model.getOrgNum());
    } else {
      statement.bindNull(14 + start);
    }

    statement.bindLong(15 + start, model.isHidden() ? 1 : 0);
    statement.bindLong(16 + start, model.isBranch() ? 1 : 0);
    statement.bindLong(17 + start, model.isAdmin() ? 1 : 0);
    statement.bindLong(18 + start, model.getBulletinCount());
    statement.bindLong(19 + start, model.getMsgReceiveType());
    statement.bindLong(20 + start, model.getType());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DOrganizationModel model) {
    // With start 0, the parameters fill positions 1 to 20 of the prepared insert.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The twenty placeholders line up one to one with the indices in bindToInsertStatement. Adding
    // a column means changing this list, the bindings, the creation query and loadFromCursor
    // together.
    return "INSERT INTO `Organization`(`orgId`,`name`,`fullName`,`keyword`,`parentId`,`code`,`fullcode`,`telephone`,`email`,`orderNo`,`notes`,`enableChat`,`lastUpdatedDate`,`orgNum`,`isHidden`,`isBranch`,`isAdmin`,`bulletinCount`,`msgReceiveType`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Organization`(`orgId`,`name`,`fullName`,`keyword`,`parentId`,`code`,`fullcode`,`telephone`,`email`,`orderNo`,`notes`,`enableChat`,`lastUpdatedDate`,`orgNum`,`isHidden`,`isBranch`,`isAdmin`,`bulletinCount`,`msgReceiveType`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // SQLite's OR REPLACE deletes any existing row with the same orgId primary key and inserts
    // this one, so a save overwrites that row instead of failing on the duplicate key.
    return "INSERT OR REPLACE INTO `Organization`(`orgId`,`name`,`fullName`,`keyword`,`parentId`,`code`,`fullcode`,`telephone`,`email`,`orderNo`,`notes`,`enableChat`,`lastUpdatedDate`,`orgNum`,`isHidden`,`isBranch`,`isAdmin`,`bulletinCount`,`msgReceiveType`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // orgId is the only primary key, which getPrimaryConditionClause and OR REPLACE both depend
    // on. The boolean flags and the date are INTEGER columns.
    return "CREATE TABLE IF NOT EXISTS `Organization`(`orgId` TEXT,`name` TEXT,`fullName` TEXT,`keyword` TEXT,`parentId` TEXT,`code` TEXT,`fullcode` TEXT,`telephone` TEXT,`email` TEXT,`orderNo` INTEGER,`notes` TEXT,`enableChat` INTEGER,`lastUpdatedDate` INTEGER,`orgNum` TEXT,`isHidden` INTEGER,`isBranch` INTEGER,`isAdmin` INTEGER,`bulletinCount` INTEGER,`msgReceiveType` INTEGER,`type` INTEGER, PRIMARY KEY(`orgId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DOrganizationModel model) {
    // Columns are found by name, so the cursor's column order does not matter. An index of -1
    // means the query did not select that column, and the field is then reset to null, just as for
    // a SQL NULL, instead of keeping its old value.
    int indexorgId = cursor.getColumnIndex("orgId");
    if (indexorgId != -1 && !cursor.isNull(indexorgId)) {
      model.setOrgId(cursor.getString(indexorgId));
    } else {
      model.setOrgId(null);
    }
    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }
    int indexfullName = cursor.getColumnIndex("fullName");
    if (indexfullName != -1 && !cursor.isNull(indexfullName)) {
      model.setFullName(cursor.getString(indexfullName));
    } else {
      model.setFullName(null);
    }
    int indexkeyword = cursor.getColumnIndex("keyword");
    if (indexkeyword != -1 && !cursor.isNull(indexkeyword)) {
      model.setKeyword(cursor.getString(indexkeyword));
    } else {
      model.setKeyword(null);
    }
    int indexparentId = cursor.getColumnIndex("parentId");
    if (indexparentId != -1 && !cursor.isNull(indexparentId)) {
      model.setParentId(cursor.getString(indexparentId));
    } else {
      model.setParentId(null);
    }
    int indexcode = cursor.getColumnIndex("code");
    if (indexcode != -1 && !cursor.isNull(indexcode)) {
      model.setCode(cursor.getString(indexcode));
    } else {
      model.setCode(null);
    }
    int indexfullcode = cursor.getColumnIndex("fullcode");
    if (indexfullcode != -1 && !cursor.isNull(indexfullcode)) {
      model.setFullcode(cursor.getString(indexfullcode));
    } else {
      model.setFullcode(null);
    }
    int indextelephone = cursor.getColumnIndex("telephone");
    if (indextelephone != -1 && !cursor.isNull(indextelephone)) {
      model.setTelephone(cursor.getString(indextelephone));
    } else {
      model.setTelephone(null);
    }
    int indexemail = cursor.getColumnIndex("email");
    if (indexemail != -1 && !cursor.isNull(indexemail)) {
      model.setEmail(cursor.getString(indexemail));
    } else {
      model.setEmail(null);
    }
    // Numeric fields fall back to 0, and booleans to false, when the column is missing or NULL, so
    // a partial projection overwrites them with these defaults.
    int indexorderNo = cursor.getColumnIndex("orderNo");
    if (indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
      model.setOrderNo(cursor.getInt(indexorderNo));
    } else {
      model.setOrderNo(0);
    }
    int indexnotes = cursor.getColumnIndex("notes");
    if (indexnotes != -1 && !cursor.isNull(indexnotes)) {
      model.setNotes(cursor.getString(indexnotes));
    } else {
      model.setNotes(null);
    }
    int indexenableChat = cursor.getColumnIndex("enableChat");
    if (indexenableChat != -1 && !cursor.isNull(indexenableChat)) {
      // Any stored value other than 1, such as 2 or -1, reads back as false.
      model.setEnableChat(cursor.getInt(indexenableChat) == 1);
    } else {
      model.setEnableChat(false);
    }
    int indexlastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (indexlastUpdatedDate != -1 && !cursor.isNull(indexlastUpdatedDate)) {
      // Only a missing column or a SQL NULL gives a null date; a stored 0, as written for a null
      // date, goes through the converter like any other long.
      model.setLastUpdatedDate(dateConverter.getModelValue(cursor.getLong(indexlastUpdatedDate)));
    } else {
      model.setLastUpdatedDate(null);
    }
    int indexorgNum = cursor.getColumnIndex("orgNum");
    if (indexorgNum != -1 && !cursor.isNull(indexorgNum)) {
      model.setOrgNum(cursor.getString(indexorgNum));
    } else {
      model.setOrgNum(null);
    }
    int indexisHidden = cursor.getColumnIndex("isHidden");
    if (indexisHidden != -1 && !cursor.isNull(indexisHidden)) {
      model.setHidden(cursor.getInt(indexisHidden) == 1);
    } else {
      model.setHidden(false);
    }
    int indexisBranch = cursor.getColumnIndex("isBranch");
    if (indexisBranch != -1 && !cursor.isNull(indexisBranch)) {
      model.setBranch(cursor.getInt(indexisBranch) == 1);
    } else {
      model.setBranch(false);
    }
    int indexisAdmin = cursor.getColumnIndex("isAdmin");
    if (indexisAdmin != -1 && !cursor.isNull(indexisAdmin)) {
      model.setAdmin(cursor.getInt(indexisAdmin) == 1);
    } else {
      model.setAdmin(false);
    }
    int indexbulletinCount = cursor.getColumnIndex("bulletinCount");
    if (indexbulletinCount != -1 && !cursor.isNull(indexbulletinCount)) {
      model.setBulletinCount(cursor.getInt(indexbulletinCount));
    } else {
      model.setBulletinCount(0);
    }
    int indexmsgReceiveType = cursor.getColumnIndex("msgReceiveType");
    if (indexmsgReceiveType != -1 && !cursor.isNull(indexmsgReceiveType)) {
      model.setMsgReceiveType(cursor.getInt(indexmsgReceiveType));
    } else {
      model.setMsgReceiveType(0);
    }
    int indextype = cursor.getColumnIndex("type");
    if (indextype != -1 && !cursor.isNull(indextype)) {
      model.setType(cursor.getInt(indextype));
    } else {
      model.setType(0);
    }
  }

  @Override
  public final boolean exists(DOrganizationModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match the primary clause; a count above zero means a row with this
    // orgId is already stored.
    return new Select(Method.count()).from(DOrganizationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DOrganizationModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause matches on orgId alone and is built from the model's current orgId, so changing
    // orgId before an update or delete targets a different row.
    clause.and(DOrganizationModel_Table.orgId.eq(model.getOrgId()));
    return clause;
  }

  @Override
  public final DOrganizationModel newInstance() {
    // Returns a blank model for loadFromCursor to fill; loadFromCursor then sets all twenty
    // fields, either from the row or to their defaults.
    return new DOrganizationModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DOrganizationModel_Table.getProperty(name);
  }
}
