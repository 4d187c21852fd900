/*
 * Maps DGroupModel objects to and from rows of the `Groups` SQLite table, as a DBFlow
 * ModelAdapter. Writes go through bindToInsertValues, which fills ContentValues keyed by column
 * name, or bindToInsertStatement, which fills positional parameters. Both walk the same 27 columns
 * in the order used by the INSERT strings and the CREATE TABLE string. Reads go through
 * loadFromCursor, which finds each column by name. The two Date fields pass through one
 * DateConverter taken from the DatabaseHolder at construction, and a row is identified by groupId
 * alone in getPrimaryConditionClause and exists.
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

public final class DGroupModel_Adapter extends ModelAdapter<DGroupModel> {
  /**
   * Shared by every bind and load method to turn the two Date fields into Long column values and
   * back. It is set once in the constructor and never replaced.
   */
  private final DateConverter dateConverter;

  public DGroupModel_Adapter(DatabaseHolder holder) {
    // The cast means the holder must have a DateConverter registered for Date. If it returns
    // another converter type, construction fails with a ClassCastException before any row is
    // touched.
    dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupModel> getModelClass() {
    return DGroupModel.class;
  }

  @Override
  public final String getTableName() {
    // The backticks quote the identifier in SQL, and the same quoted name is repeated inside every
    // query string below. Renaming the table means changing all of them together.
    return "`Groups`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The column list comes from DGroupModel_Table, so its order and contents are kept there
    // rather than in this adapter.
    return DGroupModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, DGroupModel model) {
    if (model.getGroupId() != null) {
      contentValues.put(DGroupModel_Table.groupId.getCursorKey(), model.getGroupId());
    } else {
      contentValues.putNull(DGroupModel_Table.groupId.getCursorKey());
    }
    if (model.getName() != null) {
      contentValues.put(DGroupModel_Table.name.getCursorKey(), model.getName());
    } else {
      contentValues.putNull(DGroupModel_Table.name.getCursorKey());
    }
    if (model.getAvatar() != null) {
      contentValues.put(DGroupModel_Table.avatar.getCursorKey(), model.getAvatar());
    } else {
      contentValues.putNull(DGroupModel_Table.avatar.getCursorKey());
    }
    // Scalar values such as type are put with no null check, so they are always written as
    // numbers.
    contentValues.put(DGroupModel_Table.type.getCursorKey(), model.getType());
    // SQLite has no boolean type, so flags are stored as 1 or 0. loadFromCursor reads a flag back
    // as true only when the stored value equals exactly 1.
    contentValues.put(DGroupModel_Table.isPublic.getCursorKey(), model.isPublic() ? 1 : 0);
    if (model.getOwnerId() != null) {
      contentValues.put(DGroupModel_Table.ownerId.getCursorKey(), model.getOwnerId());
    } else {
      contentValues.putNull(DGroupModel_Table.ownerId.getCursorKey());
    }
    if (model.getNotes() != null) {
      contentValues.put(DGroupModel_Table.notes.getCursorKey(), model.getNotes());
    } else {
      contentValues.putNull(DGroupModel_Table.notes.getCursorKey());
    }
    // The Date is converted to a Long only when present; the null case is resolved a few lines
    // below.
    Long refDGroupModellastUpdatedDate;
    if (model.getLastUpdatedDate() != null) {
      refDGroupModellastUpdatedDate = dateConverter.getDBValue(model.getLastUpdatedDate());
    } else {
      refDGroupModellastUpdatedDate = null;
    }
    if (refDGroupModellastUpdatedDate != null) {
      contentValues.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), refDGroupModellastUpdatedDate);
    } else {
      // A null lastUpdatedDate is stored as 0 rather than NULL. On read the column is then not
      // null, so loadFromCursor hands 0 to dateConverter.getModelValue instead of setting null,
      // and the null does not survive a round trip.
      contentValues.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), 0);
    }
    contentValues.put(DGroupModel_Table.isThirdGroup.getCursorKey(), model.isThirdGroup() ? 1 : 0);
    contentValues.put(DGroupModel_Table.maxMemberCount.getCursorKey(), model.getMaxMemberCount());
    if (model.getECode() != null) {
      contentValues.put(DGroupModel_Table.eCode.getCursorKey(), model.getECode());
    } else {
      contentValues.putNull(DGroupModel_Table.eCode.getCursorKey());
    }
    contentValues.put(DGroupModel_Table.isForceReceive.getCursorKey(), model.isForceReceive() ? 1 : 0);
    contentValues.put(DGroupModel_Table.bulletinCount.getCursorKey(), model.getBulletinCount());
    contentValues.put(DGroupModel_Table.bulletinShowType.getCursorKey(), model.getBulletinShowType());
    contentValues.put(DGroupModel_Table.msgReceiveType.getCursorKey(), model.getMsgReceiveType());
    if (model.getKeyword() != null) {
      contentValues.put(DGroupModel_Table.keyword.getCursorKey(), model.getKeyword());
    } else {
      contentValues.putNull(DGroupModel_Table.keyword.getCursorKey());
    }
    if (model.getActionParams() != null) {
      contentValues.put(DGroupModel_Table.actionParams.getCursorKey(), model.getActionParams());
    } else {
      contentValues.putNull(DGroupModel_Table.actionParams.getCursorKey());
    }
    // Handled the same way as lastUpdatedDate: converted when present, and stored as 0 rather than
    // NULL when absent.
    Long refDGroupModellastUpdatedDateOnServer;
    if (model.getLastUpdatedDateOnServer() != null) {
      refDGroupModellastUpdatedDateOnServer = dateConverter.getDBValue(model.getLastUpdatedDateOnServer());
    } else {
      refDGroupModellastUpdatedDateOnServer = null;
    }
    if (refDGroupModellastUpdatedDateOnServer != null) {
      contentValues.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), refDGroupModellastUpdatedDateOnServer);
    } else {
      contentValues.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), 0);
    }
    if (model.getRelatedAccountId() != null) {
      contentValues.put(DGroupModel_Table.relatedAccountId.getCursorKey(), model.getRelatedAccountId());
    } else {
      contentValues.putNull(DGroupModel_Table.relatedAccountId.getCursorKey());
    }
    if (model.getRelatedAccountName() != null) {
      contentValues.put(DGroupModel_Table.relatedAccountName.getCursorKey(), model.getRelatedAccountName());
    } else {
      contentValues.putNull(DGroupModel_Table.relatedAccountName.getCursorKey());
    }
    contentValues.put(DGroupModel_Table.isSticky.getCursorKey(), model.isSticky() ? 1 : 0);
    contentValues.put(DGroupModel_Table.isEnableFaceMsg.getCursorKey(), model.isEnableFaceMsg() ? 1 : 0);
    if (model.getBulletinId() != null) {
      contentValues.put(DGroupModel_Table.bulletinId.getCursorKey(), model.getBulletinId());
    } else {
      contentValues.putNull(DGroupModel_Table.bulletinId.getCursorKey());
    }
    if (model.getTitle() != null) {
      contentValues.put(DGroupModel_Table.title.getCursorKey(), model.getTitle());
    } else {
      contentValues.putNull(DGroupModel_Table.title.getCursorKey());
    }
    // The column name showBulletinList differs from the isX pattern of the other flags. It must
    // match the name used in the query strings and in loadFromCursor.
    contentValues.put(DGroupModel_Table.showBulletinList.getCursorKey(), model.isShowBulletinList() ? 1 : 0);
    contentValues.put(DGroupModel_Table.silentStatus.getCursorKey(), model.getSilentStatus());
    if (model.getTemplateId() != null) {
      contentValues.put(DGroupModel_Table.templateId.getCursorKey(), model.getTemplateId());
    } else {
      contentValues.putNull(DGroupModel_Table.templateId.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DGroupModel model) {
    // Reuses the insert mapping in full. As a result, ContentValues built for an update also carry
    // groupId and every other column, not only the changed ones.
    this.bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupModel model,
      int start) {
    if (model.getGroupId() != null) {
      statement.bindString(start + 1, model.getGroupId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getName() != null) {
      statement.bindString(start + 2, model.getName());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getAvatar() != null) {
      statement.bindString(start + 3, model.getAvatar());
    } else {
      statement.bindNull(start + 3);
    }
    // Scalar fields are bound with bindLong and no null check, in the same order as their
    // ContentValues counterparts.
    statement.bindLong(start + 4, model.getType());
    // Flags are bound as 1 or 0, matching the ContentValues path.
    statement.bindLong(start + 5, model.isPublic() ? 1 : 0);
    if (model.getOwnerId() != null) {
      statement.bindString(start + 6, model.getOwnerId());
    } else {
      statement.bindNull(start + 6);
    }
    if (model.getNotes() != null) {
      statement.bindString(start + 7, model.getNotes());
    } else {
      statement.bindNull(start + 7);
    }
    Long refDGroupModellastUpdatedDate;
    if (model.getLastUpdatedDate() != null) {
      refDGroupModellastUpdatedDate = dateConverter.getDBValue(model.getLastUpdatedDate());
    } else {
      refDGroupModellastUpdatedDate = null;
    }
    if (refDGroupModellastUpdatedDate != null) {
      statement.bindLong(start + 8, refDGroupModellastUpdatedDate);
    } else {
      // A null date binds 0, not NULL, so this statement path and the ContentValues path store the
      // same value for a missing date.
      statement.bindLong(start + 8, 0);
    }
    statement.bindLong(start + 9, model.isThirdGroup() ? 1 : 0);
    statement.bindLong(start + 10, model.getMaxMemberCount());
    if (model.getECode() != null) {
      statement.bindString(start + 11, model.getECode());
    } else {
      statement.bindNull(start + 11);
    }
    statement.bindLong(start + 12, model.isForceReceive() ? 1 : 0);
    statement.bindLong(start + 13, model.getBulletinCount());
    statement.bindLong(start + 14, model.getBulletinShowType());
    statement.bindLong(start + 15, model.getMsgReceiveType());
    if (model.getKeyword() != null) {
      statement.bindString(start + 16, model.getKeyword());
    } else {
      statement.bindNull(start + 16);
    }
    if (model.getActionParams() != null) {
      statement.bindString(start + 17, model.getActionParams());
    } else {
      statement.bindNull(start + 17);
    }
    Long refDGroupModellastUpdatedDateOnServer;
    if (model.getLastUpdatedDateOnServer() != null) {
      refDGroupModellastUpdatedDateOnServer = dateConverter.getDBValue(model.getLastUpdatedDateOnServer());
    } else {
      refDGroupModellastUpdatedDateOnServer = null;
    }
    if (refDGroupModellastUpdatedDateOnServer != null) {
      statement.bindLong(start + 18, refDGroupModellastUpdatedDateOnServer);
    } else {
      // A null server date also binds 0, giving the same round-trip behaviour as lastUpdatedDate.
      statement.bindLong(start + 18, 0);
    }
    if (model.getRelatedAccountId() != null) {
      statement.bindString(start + 19, model.getRelatedAccountId());
    } else {
      statement.bindNull(start + 19);
    }
    if (model.getRelatedAccountName() != null) {
      statement.bindString(start + 20, model.getRelatedAccountName());
    } else {
      statement.bindNull(start + 20);
    }
    statement.bindLong(start + 21, model.isSticky() ? 1 : 0);
    statement.bindLong(start + 22, model.isEnableFaceMsg() ? 1 : 0);
    if (model.getBulletinId() != null) {
      statement.bindString(start + 23, model.getBulletinId());
    } else {
      statement.bindNull(start + 23);
    }
    if (model.getTitle() != null) {
      statement.bindString(start + 24, model.getTitle());
    } else {
      statement.bindNull(start + 24);
    }
    statement.bindLong(start + 25, model.isShowBulletinList() ? 1 : 0);
    statement.bindLong(start + 26, model.getSilentStatus());
    if (model.getTemplateId() != null) {
      statement.bindString(start + 27, model.getTemplateId());
    } else {
      statement.bindNull(start + 27);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupModel model) {
    // Binds from parameter 1, which is the layout the INSERT and INSERT OR REPLACE strings below
    // expect.
    this.bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // There are 27 placeholders, one per column, filled in the order set by bindToInsertStatement.
    return "INSERT INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The text is identical to the insert query, so either one can be prepared against the same
    // bindings.
    return "INSERT INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because groupId is the primary key, inserting a model whose groupId already exists replaces
    // the existing row instead of failing on the key conflict.
    return "INSERT OR REPLACE INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // groupId is the only key column, and it is declared TEXT without NOT NULL. Flags and both
    // dates are stored as INTEGER, consistent with the 1/0 and Long values the bind methods write.
    return "CREATE TABLE IF NOT EXISTS `Groups`(`groupId` TEXT,`name` TEXT,`avatar` TEXT,`type` INTEGER,`isPublic` INTEGER,`ownerId` TEXT,`notes` TEXT,`lastUpdatedDate` INTEGER,`isThirdGroup` INTEGER,`maxMemberCount` INTEGER,`eCode` TEXT,`isForceReceive` INTEGER,`bulletinCount` INTEGER,`bulletinShowType` INTEGER,`msgReceiveType` INTEGER,`keyword` TEXT,`actionParams` TEXT,`lastUpdatedDateOnServer` INTEGER,`relatedAccountId` TEXT,`relatedAccountName` TEXT,`isSticky` INTEGER,`isEnableFaceMsg` INTEGER,`bulletinId` TEXT,`title` TEXT,`showBulletinList` INTEGER,`silentStatus` INTEGER,`templateId` TEXT, PRIMARY KEY(`groupId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupModel model) {
    // Android's getColumnIndex returns -1 for a column not in the cursor. Testing for -1 lets a
    // query that selects only some columns load without an exception.
    int index_groupId = cursor.getColumnIndex("groupId");
    if(index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.setGroupId(cursor.getString(index_groupId));
    } else {
      model.setGroupId(null);
    }
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_avatar = cursor.getColumnIndex("avatar");
    if(index_avatar != -1 && !cursor.isNull(index_avatar)) {
      model.setAvatar(cursor.getString(index_avatar));
    } else {
      model.setAvatar(null);
    }
    int index_type = cursor.getColumnIndex("type");
    // type is read with getInt, matching the INTEGER column. A NULL or missing value gives 0
    // rather than null.
    if(index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getInt(index_type));
    } else {
      model.setType(0);
    }
    int index_isPublic = cursor.getColumnIndex("isPublic");
    if(index_isPublic != -1 && !cursor.isNull(index_isPublic)) {
      // Only a stored 1 gives true. For example, a stored 2 or 0 both read as false.
      model.setPublic(cursor.getInt(index_isPublic) == 1);
    } else {
      model.setPublic(false);
    }
    int index_ownerId = cursor.getColumnIndex("ownerId");
    if(index_ownerId != -1 && !cursor.isNull(index_ownerId)) {
      model.setOwnerId(cursor.getString(index_ownerId));
    } else {
      model.setOwnerId(null);
    }
    int index_notes = cursor.getColumnIndex("notes");
    if(index_notes != -1 && !cursor.isNull(index_notes)) {
      model.setNotes(cursor.getString(index_notes));
    } else {
      model.setNotes(null);
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if(index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The Long is turned back into a Date through the shared converter. A 0 written for a null
      // date reaches this branch because it is not NULL.
      model.setLastUpdatedDate(dateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate)));
    } else {
      model.setLastUpdatedDate(null);
    }
    int index_isThirdGroup = cursor.getColumnIndex("isThirdGroup");
    if(index_isThirdGroup != -1 && !cursor.isNull(index_isThirdGroup)) {
      model.setThirdGroup(cursor.getInt(index_isThirdGroup) == 1);
    } else {
      model.setThirdGroup(false);
    }
    int index_maxMemberCount = cursor.getColumnIndex("maxMemberCount");
    if(index_maxMemberCount != -1 && !cursor.isNull(index_maxMemberCount)) {
      model.setMaxMemberCount(cursor.getInt(index_maxMemberCount));
    } else {
      model.setMaxMemberCount(0);
    }
    int index_eCode = cursor.getColumnIndex("eCode");
    if(index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.setECode(cursor.getString(index_eCode));
    } else {
      model.setECode(null);
    }
    int index_isForceReceive = cursor.getColumnIndex("isForceReceive");
    if(index_isForceReceive != -1 && !cursor.isNull(index_isForceReceive)) {
      model.setForceReceive(cursor.getInt(index_isForceReceive) == 1);
    } else {
      model.setForceReceive(false);
    }
    int index_bulletinCount = cursor.getColumnIndex("bulletinCount");
    if(index_bulletinCount != -1 && !cursor.isNull(index_bulletinCount)) {
      model.setBulletinCount(cursor.getInt(index_bulletinCount));
    } else {
      model.setBulletinCount(0);
    }
    int index_bulletinShowType = cursor.getColumnIndex("bulletinShowType");
    if(index_bulletinShowType != -1 && !cursor.isNull(index_bulletinShowType)) {
      model.setBulletinShowType(cursor.getInt(index_bulletinShowType));
    } else {
      model.setBulletinShowType(0);
    }
    int index_msgReceiveType = cursor.getColumnIndex("msgReceiveType");
    if(index_msgReceiveType != -1 && !cursor.isNull(index_msgReceiveType)) {
      model.setMsgReceiveType(cursor.getInt(index_msgReceiveType));
    } else {
      model.setMsgReceiveType(0);
    }
    int index_keyword = cursor.getColumnIndex("keyword");
    if(index_keyword != -1 && !cursor.isNull(index_keyword)) {
      model.setKeyword(cursor.getString(index_keyword));
    } else {
      model.setKeyword(null);
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if(index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.setActionParams(cursor.getString(index_actionParams));
    } else {
      model.setActionParams(null);
    }
    int index_lastUpdatedDateOnServer = cursor.getColumnIndex("lastUpdatedDateOnServer");
    if(index_lastUpdatedDateOnServer != -1 && !cursor.isNull(index_lastUpdatedDateOnServer)) {
      // Same conversion as lastUpdatedDate. A stored 0 is converted here rather than mapped back
      // to null.
      model.setLastUpdatedDateOnServer(dateConverter.getModelValue(cursor.getLong(index_lastUpdatedDateOnServer)));
    } else {
      model.setLastUpdatedDateOnServer(null);
    }
    int index_relatedAccountId = cursor.getColumnIndex("relatedAccountId");
    if(index_relatedAccountId != -1 && !cursor.isNull(index_relatedAccountId)) {
      model.setRelatedAccountId(cursor.getString(index_relatedAccountId));
    } else {
      model.setRelatedAccountId(null);
    }
    int index_relatedAccountName = cursor.getColumnIndex("relatedAccountName");
    if(index_relatedAccountName != -1 && !cursor.isNull(index_relatedAccountName)) {
      model.setRelatedAccountName(cursor.getString(index_relatedAccountName));
    } else {
      model.setRelatedAccountName(null);
    }
    int index_isSticky = cursor.getColumnIndex("isSticky");
    if(index_isSticky != -1 && !cursor.isNull(index_isSticky)) {
      model.setSticky(cursor.getInt(index_isSticky) == 1);
    } else {
      model.setSticky(false);
    }
    int index_isEnableFaceMsg = cursor.getColumnIndex("isEnableFaceMsg");
    if(index_isEnableFaceMsg != -1 && !cursor.isNull(index_isEnableFaceMsg)) {
      model.setEnableFaceMsg(cursor.getInt(index_isEnableFaceMsg) == 1);
    } else {
      model.setEnableFaceMsg(false);
    }
    int index_bulletinId = cursor.getColumnIndex("bulletinId");
    if(index_bulletinId != -1 && !cursor.isNull(index_bulletinId)) {
      model.setBulletinId(cursor.getString(index_bulletinId));
    } else {
      model.setBulletinId(null);
    }
    int index_title = cursor.getColumnIndex("title");
    if(index_title != -1 && !cursor.isNull(index_title)) {
      model.setTitle(cursor.getString(index_title));
    } else {
      model.setTitle(null);
    }
    int index_showBulletinList = cursor.getColumnIndex("showBulletinList");
    if(index_showBulletinList != -1 && !cursor.isNull(index_showBulletinList)) {
      model.setShowBulletinList(cursor.getInt(index_showBulletinList) == 1);
    } else {
      model.setShowBulletinList(false);
    }
    int index_silentStatus = cursor.getColumnIndex("silentStatus");
    if(index_silentStatus != -1 && !cursor.isNull(index_silentStatus)) {
      // silentStatus falls back to 0 when NULL or missing, like the other integer fields.
      model.setSilentStatus(cursor.getInt(index_silentStatus));
    } else {
      model.setSilentStatus(0);
    }
    int index_templateId = cursor.getColumnIndex("templateId");
    if(index_templateId != -1 && !cursor.isNull(index_templateId)) {
      model.setTemplateId(cursor.getString(index_templateId));
    } else {
      model.setTemplateId(null);
    }
  }

  @Override
  public final boolean exists(DGroupModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT over rows that match the primary-key clause, so the answer depends only on
    // groupId and ignores every other field.
    return new Select(Method.count())
    .from(DGroupModel.class).where(getPrimaryConditionClause(model))
    .count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupModel model) {
    // The clause holds a single equality on groupId, matching the single-column PRIMARY KEY in the
    // creation query.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DGroupModel_Table.groupId.eq(model.getGroupId()));
    return clause;
  }

  @Override
  public final DGroupModel newInstance() {
    // Produces an empty model through the no-argument constructor. All of its fields are later set
    // field by field, as in loadFromCursor.
    return new DGroupModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Looks up a column property by name through DGroupModel_Table. The names come from that
    // class, not from this adapter.
    return DGroupModel_Table.getProperty(columnName);
  }
}
