/*
 * Maps DUserModel objects to and from rows of the 27-column SQLite table `User`, keyed by userId,
 * through DBFlow's ModelAdapter contract. On write, a model's fields go either into ContentValues
 * by column key (bindToInsertValues) or onto a prepared statement by position
 * (bindToInsertStatement). The positions follow the column order fixed in the INSERT queries. On
 * read, loadFromCursor looks up each column by name and calls the matching setter. JSONObject and
 * Date fields pass through two converters that the constructor takes once from the DatabaseHolder
 * and that both directions share. Existence checks match rows only on the userId condition built
 * in getPrimaryConditionClause.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * The adapter keeps no per-row state, only the two final converters. Its other overrides return
 * fixed metadata or delegate column lookups to DUserModel_Table.
 */
public final class DUserModel_Adapter extends ModelAdapter<DUserModel> {
  /**
   * Turns Date values into Long values for storage and back again, for lastUpdatedDate and
   * lastUpdatedDateOnServer. Both binding and cursor loading use it.
   */
  private final DateConverter dateConverter;

  /**
   * Turns the extraData JSONObject into its String form for storage and parses it back when
   * loading.
   */
  private final JSONObjectConverter jsonObjectConverter;

  /**
   * Looks up each converter by the Java class it handles. The casts need the holder to have
   * registered a DateConverter for Date and a JSONObjectConverter for JSONObject, or construction
   * throws ClassCastException. If the holder returns null instead, the failure shows up later as a
   * NullPointerException, and only once a non-null date or JSON value is bound or loaded.
   */
  public DUserModel_Adapter(DatabaseHolder holder) {
    jsonObjectConverter = (JSONObjectConverter)holder.getTypeConverterForClass(JSONObject.class);
    dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DUserModel> getModelClass() {
    return DUserModel.class;
  }

  /**
   * The backticks quote the identifier the same way the SQL strings below do.
   */
  @Override
  public final String getTableName() {
    return "`User`";
  }

  /**
   * DUserModel_Table also supplies the properties used by getPrimaryConditionClause and
   * getProperty.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return DUserModel_Table.getAllColumnProperties();
  }

  /**
   * Fills ContentValues keyed by each column's cursor key. A null String field becomes an explicit
   * SQL NULL through putNull, so its key is still present. Boolean and int fields are always
   * written.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DUserModel model) {

    if (model.getUserId() != null) {
      values.put(DUserModel_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull(DUserModel_Table.userId.getCursorKey());
    }

    if (model.getLoginId() != null) {
      values.put(DUserModel_Table.loginId.getCursorKey(), model.getLoginId());
    } else {
      values.putNull(DUserModel_Table.loginId.getCursorKey());
    }

    if (model.getOrgId() != null) {
      values.put(DUserModel_Table.orgId.getCursorKey(), model.getOrgId());
    } else {
      values.putNull(DUserModel_Table.orgId.getCursorKey());
    }

    if (model.getAvatar() != null) {
      values.put(DUserModel_Table.avatar.getCursorKey(), model.getAvatar());
    } else {
      values.putNull(DUserModel_Table.avatar.getCursorKey());
    }

    if (model.getName() != null) {
      values.put(DUserModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DUserModel_Table.name.getCursorKey());
    }

    if (model.getTelephone() != null) {
      values.put(DUserModel_Table.telephone.getCursorKey(), model.getTelephone());
    } else {
      values.putNull(DUserModel_Table.telephone.getCursorKey());
    }

    if (model.getMobile() != null) {
      values.put(DUserModel_Table.mobile.getCursorKey(), model.getMobile());
    } else {
      values.putNull(DUserModel_Table.mobile.getCursorKey());
    }

    if (model.getEmail() != null) {
      values.put(DUserModel_Table.email.getCursorKey(), model.getEmail());
    } else {
      values.putNull(DUserModel_Table.email.getCursorKey());
    }

    // Booleans are stored as INTEGER 1 or 0. loadFromCursor reads back only 1 as true.
    values.put(DUserModel_Table.isEnable.getCursorKey(), model.isEnable() ? 1 : 0);
    // orderNo, secretLevel and type are written without a null check, unlike the String columns.
    // Loading a NULL for any of them gives 0.
    values.put(DUserModel_Table.orderNo.getCursorKey(), model.getOrderNo());

    if (model.getKeyword() != null) {
      values.put(DUserModel_Table.keyword.getCursorKey(), model.getKeyword());
    } else {
      values.putNull(DUserModel_Table.keyword.getCursorKey());
    }

    // The converter is called only for a non-null JSONObject. If there is no extraData, or the
    // converter yields null, the column gets SQL NULL.
    JSONObject maybeExtraData = model.getExtraData();
    String extraData = null;
    if (maybeExtraData != null) {
      extraData = jsonObjectConverter.getDBValue(model.getExtraData());
    }
    if (extraData != null) {
      values.put(DUserModel_Table.extraData.getCursorKey(), extraData);
    } else {
      values.putNull(DUserModel_Table.extraData.getCursorKey());
    }

    // Unlike the String and JSON columns, a missing date is written as 0 rather than NULL, so this
    // column is never NULL after this adapter writes it. loadFromCursor then passes that 0 to the
    // converter instead of taking its null branch.
    Date maybeLastUpdatedDate = model.getLastUpdatedDate();
    Long lastUpdatedDate = null;
    if (maybeLastUpdatedDate != null) {
      lastUpdatedDate = dateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (lastUpdatedDate != null) {
      values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), lastUpdatedDate);
    } else {
      values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), 0);
    }

    if (model.getECode() != null) {
      values.put(DUserModel_Table.eCode.getCursorKey(), model.getECode());
    } else {
      values.putNull(DUserModel_Table.eCode.getCursorKey());
    }

    // Same 1/0 encoding as isEnable.
    values.put(DUserModel_Table.isFriend.getCursorKey(), model.isFriend() ? 1 : 0);
    values.put(DUserModel_Table.secretLevel.getCursorKey(), model.getSecretLevel());

    if (model.getNamePinYin() != null) {
      values.put(DUserModel_Table.namePinYin.getCursorKey(), model.getNamePinYin());
    } else {
      values.putNull(DUserModel_Table.namePinYin.getCursorKey());
    }

    if (model.getEName() != null) {
      values.put(DUserModel_Table.eName.getCursorKey(), model.getEName());
    } else {
      values.putNull(DUserModel_Table.eName.getCursorKey());
    }

    if (model.getPostDescription() != null) {
      values.put(DUserModel_Table.postDescription.getCursorKey(), model.getPostDescription());
    } else {
      values.putNull(DUserModel_Table.postDescription.getCursorKey());
    }

    values.put(DUserModel_Table.type.getCursorKey(), model.getType());

    // Follows the same rule as lastUpdatedDate: a null date is stored as 0, otherwise the
    // converter's Long is stored.
    Date maybeLastUpdatedDateOnServer = model.getLastUpdatedDateOnServer();
    Long lastUpdatedDateOnServer = null;
    if (maybeLastUpdatedDateOnServer != null) {
      lastUpdatedDateOnServer = dateConverter.getDBValue(model.getLastUpdatedDateOnServer());
    }
    if (lastUpdatedDateOnServer != null) {
      values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), lastUpdatedDateOnServer);
    } else {
      values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), 0);
    }

    values.put(DUserModel_Table.isHidden.getCursorKey(), model.isHidden() ? 1 : 0);
    values.put(DUserModel_Table.isMarked.getCursorKey(), model.isMarked() ? 1 : 0);

    if (model.getIdentityNum() != null) {
      values.put(DUserModel_Table.identityNum.getCursorKey(), model.getIdentityNum());
    } else {
      values.putNull(DUserModel_Table.identityNum.getCursorKey());
    }

    if (model.getDeputyOrgs() != null) {
      values.put(DUserModel_Table.deputyOrgs.getCursorKey(), model.getDeputyOrgs());
    } else {
      values.putNull(DUserModel_Table.deputyOrgs.getCursorKey());
    }

    if (model.getWorkStatus() != null) {
      values.put(DUserModel_Table.workStatus.getCursorKey(), model.getWorkStatus());
    } else {
      values.putNull(DUserModel_Table.workStatus.getCursorKey());
    }

    // This is the last of the 27 keys, matching isVisible at position 27 in the statement binder.
    values.put(DUserModel_Table.isVisible.getCursorKey(), model.isVisible() ? 1 : 0);
  }

  /**
   * Updates and inserts share one ContentValues layout, so the primary key userId is included here
   * as well.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DUserModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds the 27 values by position, where start + n must be the n-th column in the INSERT column
   * lists below. With start 0, as bindToStatement passes, userId goes to index 1 and isVisible to
   * 27. A larger start shifts every index by the same amount. Adding a column means changing this
   * order, the three INSERT strings and the placeholder count together.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, DUserModel model,
      int start) {

    // A null String binds SQL NULL, matching putNull in bindToInsertValues.
    if (model.getUserId() != null) {
      sqLiteStatement.bindString(start + 1, model.getUserId());
    } else {
      sqLiteStatement.bindNull(start + 1);
    }

    if (model.getLoginId() != null) {
      sqLiteStatement.bindString(start + 2, model.getLoginId());
    } else {
      sqLiteStatement.bindNull(start + 2);
    }

    if (model.getOrgId() != null) {
      sqLiteStatement.bindString(start + 3, model.getOrgId());
    } else {
      sqLiteStatement.bindNull(start + 3);
    }

    if (model.getAvatar() != null) {
      sqLiteStatement.bindString(start + 4, model.getAvatar());
    } else {
      sqLiteStatement.bindNull(start + 4);
    }

    if (model.getName() != null) {
      sqLiteStatement.bindString(start + 5, model.getName());
    } else {
      sqLiteStatement.bindNull(start + 5);
    }

    if (model.getTelephone() != null) {
      sqLiteStatement.bindString(start + 6, model.getTelephone());
    } else {
      sqLiteStatement.bindNull(start + 6);
    }

    if (model.getMobile() != null) {
      sqLiteStatement.bindString(start + 7, model.getMobile());
    } else {
      sqLiteStatement.bindNull(start + 7);
    }

    if (model.getEmail() != null) {
      sqLiteStatement.bindString(start + 8, model.getEmail());
    } else {
      sqLiteStatement.bindNull(start + 8);
    }

    // start + 9 is isEnable, the ninth name in the INSERT column list. true binds 1 and false
    // binds 0.
    sqLiteStatement.bindLong(start + 9, model.isEnable() ? 1 : 0);
    sqLiteStatement.bindLong(start + 10, model.getOrderNo());

    if (model.getKeyword() != null) {
      sqLiteStatement.bindString(start + 11, model.getKeyword());
    } else {
      sqLiteStatement.bindNull(start + 11);
    }

    // Uses the same conversion and NULL fallback as bindToInsertValues, so the ContentValues path
    // and the statement path store identical values.
    JSONObject maybeExtraData = model.getExtraData();
    String extraData = null;
    if (maybeExtraData != null) {
      extraData = jsonObjectConverter.getDBValue(model.getExtraData());
    }
    if (extraData != null) {
      sqLiteStatement.bindString(start + 12, extraData);
    } else {
      sqLiteStatement.bindNull(start + 12);
    }

    // A null date binds 0, the same rule as the ContentValues path.
    Date maybeLastUpdatedDate = model.getLastUpdatedDate();
    Long lastUpdatedDate = null;
    if (maybeLastUpdatedDate != null) {
      lastUpdatedDate = dateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (lastUpdatedDate != null) {
      sqLiteStatement.bindLong(start + 13, lastUpdatedDate);
    } else {
      sqLiteStatement.bindLong(start + 13, 0);
    }

    if (model.getECode() != null) {
      sqLiteStatement.bindString(start + 14, model.getECode());
    } else {
      sqLiteStatement.bindNull(start + 14);
    }

    sqLiteStatement.bindLong(start + 15, model.isFriend() ? 1 : 0);
    sqLiteStatement.bindLong(start + 16, model.getSecretLevel());

    if (model.getNamePinYin() != null) {
      sqLiteStatement.bindString(start + 17, model.getNamePinYin());
    } else {
      sqLiteStatement.bindNull(start + 17);
    }

    if (model.getEName() != null) {
      sqLiteStatement.bindString(start + 18, model.getEName());
    } else {
      sqLiteStatement.bindNull(start + 18);
    }

    if (model.getPostDescription() != null) {
      sqLiteStatement.bindString(start + 19, model.getPostDescription());
    } else {
      sqLiteStatement.bindNull(start + 19);
    }

    // type is bound as a long without a null check, matching values.put in bindToInsertValues.
    sqLiteStatement.bindLong(start + 20, model.getType());

    Date maybeLastUpdatedDateOnServer = model.getLastUpdatedDateOnServer();
    Long lastUpdatedDateOnServer = null;
    if (maybeLastUpdatedDateOnServer != null) {
      lastUpdatedDateOnServer = dateConverter.getDBValue(model.getLastUpdatedDateOnServer());
    }
    if (lastUpdatedDateOnServer != null) {
      sqLiteStatement.bindLong(start + 21, lastUpdatedDateOnServer);
    } else {
      sqLiteStatement.bindLong(start + 21, 0);
    }

    sqLiteStatement.bindLong(start + 22, model.isHidden() ? 1 : 0);
    sqLiteStatement.bindLong(start + 23, model.isMarked() ? 1 : 0);

    if (model.getIdentityNum() != null) {
      sqLiteStatement.bindString(start + 24, model.getIdentityNum());
    } else {
      sqLiteStatement.bindNull(start + 24);
    }

    if (model.getDeputyOrgs() != null) {
      sqLiteStatement.bindString(start + 25, model.getDeputyOrgs());
    } else {
      sqLiteStatement.bindNull(start + 25);
    }

    if (model.getWorkStatus() != null) {
      sqLiteStatement.bindString(start + 26, model.getWorkStatus());
    } else {
      sqLiteStatement.bindNull(start + 26);
    }

    // The final index, start + 27, pairs with the 27th `?` placeholder in the queries.
    sqLiteStatement.bindLong(start + 27, model.isVisible() ? 1 : 0);
  }

  /**
   * Binds from offset 0, so the first column lands on SQLite's 1-based index 1.
   */
  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, DUserModel model) {
    bindToInsertStatement(sqLiteStatement, model, 0);
  }

  /**
   * The start + n offsets in bindToInsertStatement refer to this column order: 27 names and 27
   * placeholders.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `User`(`userId`,`loginId`,`orgId`,`avatar`,`name`,`telephone`,`mobile`,`email`,`isEnable`,`orderNo`,`keyword`,`extraData`,`lastUpdatedDate`,`eCode`,`isFriend`,`secretLevel`,`namePinYin`,`eName`,`postDescription`,`type`,`lastUpdatedDateOnServer`,`isHidden`,`isMarked`,`identityNum`,`deputyOrgs`,`workStatus`,`isVisible`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Returns the same plain INSERT text as getInsertStatementQuery, so statements compiled from
   * either one bind identically.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `User`(`userId`,`loginId`,`orgId`,`avatar`,`name`,`telephone`,`mobile`,`email`,`isEnable`,`orderNo`,`keyword`,`extraData`,`lastUpdatedDate`,`eCode`,`isFriend`,`secretLevel`,`namePinYin`,`eName`,`postDescription`,`type`,`lastUpdatedDateOnServer`,`isHidden`,`isMarked`,`identityNum`,`deputyOrgs`,`workStatus`,`isVisible`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * userId is the PRIMARY KEY, so inserting a model whose userId matches an existing row replaces
   * the whole row instead of failing on the key conflict.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `User`(`userId`,`loginId`,`orgId`,`avatar`,`name`,`telephone`,`mobile`,`email`,`isEnable`,`orderNo`,`keyword`,`extraData`,`lastUpdatedDate`,`eCode`,`isFriend`,`secretLevel`,`namePinYin`,`eName`,`postDescription`,`type`,`lastUpdatedDateOnServer`,`isHidden`,`isMarked`,`identityNum`,`deputyOrgs`,`workStatus`,`isVisible`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS makes this a no-op when the table already exists, so changing the column list
   * here does not change an existing table. Booleans, ints and dates use INTEGER, and the JSON
   * value uses TEXT.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `User`(`userId` TEXT,`loginId` TEXT,`orgId` TEXT,`avatar` TEXT,`name` TEXT,`telephone` TEXT,`mobile` TEXT,`email` TEXT,`isEnable` INTEGER,`orderNo` INTEGER,`keyword` TEXT,`extraData` TEXT,`lastUpdatedDate` INTEGER,`eCode` TEXT,`isFriend` INTEGER,`secretLevel` INTEGER,`namePinYin` TEXT,`eName` TEXT,`postDescription` TEXT,`type` INTEGER,`lastUpdatedDateOnServer` INTEGER,`isHidden` INTEGER,`isMarked` INTEGER,`identityNum` TEXT,`deputyOrgs` TEXT,`workStatus` TEXT,`isVisible` INTEGER, PRIMARY KEY(`userId`));";
  }

  /**
   * Finds each column by name rather than by position, so a cursor that selects only some columns
   * still works. A column that is absent (index -1) or NULL sets the field to null, false or 0
   * instead of throwing. Every field is set, so a reused model keeps nothing from an earlier row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DUserModel model) {

    // getColumnIndex returns -1 when the cursor does not have the column.
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {

      model.setUserId(((String)cursor.getString(index_userId)));
    } else {

      model.setUserId(null);
    }

    int index_loginId = cursor.getColumnIndex("loginId");
    if (index_loginId != -1 && !cursor.isNull(index_loginId)) {

      model.setLoginId(((String)cursor.getString(index_loginId)));
    } else {

      model.setLoginId(null);
    }

    int index_orgId = cursor.getColumnIndex("orgId");
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {

      model.setOrgId(((String)cursor.getString(index_orgId)));
    } else {

      model.setOrgId(null);
    }

    int index_avatar = cursor.getColumnIndex("avatar");
    if (index_avatar != -1 && !cursor.isNull(index_avatar)) {

      model.setAvatar(((String)cursor.getString(index_avatar)));
    } else {

      model.setAvatar(null);
    }

    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {

      model.setName(((String)cursor.getString(index_name)));
    } else {

      model.setName(null);
    }

    int index_telephone = cursor.getColumnIndex("telephone");
    if (index_telephone != -1 && !cursor.isNull(index_telephone)) {

      model.setTelephone(((String)cursor.getString(index_telephone)));
    } else {

      model.setTelephone(null);
    }

    int index_mobile = cursor.getColumnIndex("mobile");
    if (index_mobile != -1 && !cursor.isNull(index_mobile)) {

      model.setMobile(((String)cursor.getString(index_mobile)));
    } else {

      model.setMobile(null);
    }

    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1 && !cursor.isNull(index_email)) {

      model.setEmail(((String)cursor.getString(index_email)));
    } else {

      model.setEmail(null);
    }

    // Only exactly 1 gives true. A stored 0, 2 or -1 gives false.
    int index_isEnable = cursor.getColumnIndex("isEnable");
    if (index_isEnable != -1 && !cursor.isNull(index_isEnable)) {

      model.setEnable(((int)cursor.getInt(index_isEnable)) == 1);
    } else {

      model.setEnable(false);
    }

    // A NULL or absent orderNo becomes 0, which looks the same after loading as a stored 0.
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {

      model.setOrderNo(((int)cursor.getInt(index_orderNo)));
    } else {

      model.setOrderNo(0);
    }

    int index_keyword = cursor.getColumnIndex("keyword");
    if (index_keyword != -1 && !cursor.isNull(index_keyword)) {

      model.setKeyword(((String)cursor.getString(index_keyword)));
    } else {

      model.setKeyword(null);
    }

    // The stored text is parsed by the JSON converter. Only SQL NULL or an absent column skips the
    // converter.
    int index_extraData = cursor.getColumnIndex("extraData");
    if (index_extraData != -1 && !cursor.isNull(index_extraData)) {

      model.setExtraData(jsonObjectConverter.getModelValue(cursor.getString(index_extraData)));
    } else {

      model.setExtraData(null);
    }

    // A stored 0, which the write paths use for a null date, is not NULL. It therefore goes
    // through the converter here rather than producing null.
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {

      model.setLastUpdatedDate(dateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate)));
    } else {

      model.setLastUpdatedDate(null);
    }

    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {

      model.setECode(((String)cursor.getString(index_eCode)));
    } else {

      model.setECode(null);
    }

    int index_isFriend = cursor.getColumnIndex("isFriend");
    if (index_isFriend != -1 && !cursor.isNull(index_isFriend)) {

      model.setFriend(((int)cursor.getInt(index_isFriend)) == 1);
    } else {

      model.setFriend(false);
    }

    int index_secretLevel = cursor.getColumnIndex("secretLevel");
    if (index_secretLevel != -1 && !cursor.isNull(index_secretLevel)) {

      model.setSecretLevel(((int)cursor.getInt(index_secretLevel)));
    } else {

      model.setSecretLevel(0);
    }

    int index_namePinYin = cursor.getColumnIndex("namePinYin");
    if (index_namePinYin != -1 && !cursor.isNull(index_namePinYin)) {

      model.setNamePinYin(((String)cursor.getString(index_namePinYin)));
    } else {

      model.setNamePinYin(null);
    }

    int index_eName = cursor.getColumnIndex("eName");
    if (index_eName != -1 && !cursor.isNull(index_eName)) {

      model.setEName(((String)cursor.getString(index_eName)));
    } else {

      model.setEName(null);
    }

    int index_postDescription = cursor.getColumnIndex("postDescription");
    if (index_postDescription != -1 && !cursor.isNull(index_postDescription)) {

      model.setPostDescription(((String)cursor.getString(index_postDescription)));
    } else {

      model.setPostDescription(null);
    }

    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {

      model.setType(((int)cursor.getInt(index_type)));
    } else {

      model.setType(0);
    }

    // Handled the same way as lastUpdatedDate.
    int index_lastUpdatedDateOnServer = cursor.getColumnIndex("lastUpdatedDateOnServer");
    if (index_lastUpdatedDateOnServer != -1 && !cursor.isNull(index_lastUpdatedDateOnServer)) {

      model.setLastUpdatedDateOnServer(dateConverter.getModelValue(cursor.getLong(index_lastUpdatedDateOnServer)));
    } else {

      model.setLastUpdatedDateOnServer(null);
    }

    int index_isHidden = cursor.getColumnIndex("isHidden");
    if (index_isHidden != -1 && !cursor.isNull(index_isHidden)) {

      model.setHidden(((int)cursor.getInt(index_isHidden)) == 1);
    } else {

      model.setHidden(false);
    }

    int index_isMarked = cursor.getColumnIndex("isMarked");
    if (index_isMarked != -1 && !cursor.isNull(index_isMarked)) {

      model.setMarked(((int)cursor.getInt(index_isMarked)) == 1);
    } else {

      model.setMarked(false);
    }

    int index_identityNum = cursor.getColumnIndex("identityNum");
    if (index_identityNum != -1 && !cursor.isNull(index_identityNum)) {

      model.setIdentityNum(((String)cursor.getString(index_identityNum)));
    } else {

      model.setIdentityNum(null);
    }

    int index_deputyOrgs = cursor.getColumnIndex("deputyOrgs");
    if (index_deputyOrgs != -1 && !cursor.isNull(index_deputyOrgs)) {

      model.setDeputyOrgs(((String)cursor.getString(index_deputyOrgs)));
    } else {

      model.setDeputyOrgs(null);
    }

    int index_workStatus = cursor.getColumnIndex("workStatus");
    if (index_workStatus != -1 && !cursor.isNull(index_workStatus)) {

      model.setWorkStatus(((String)cursor.getString(index_workStatus)));
    } else {

      model.setWorkStatus(null);
    }

    // Uses the same rule as the other booleans: only 1 gives true, and NULL or absent gives false.
    int index_isVisible = cursor.getColumnIndex("isVisible");
    if (index_isVisible != -1 && !cursor.isNull(index_isVisible)) {

      model.setVisible(((int)cursor.getInt(index_isVisible)) == 1);
    } else {

      model.setVisible(false);
    }
  }

  /**
   * Counts rows whose userId equals the model's userId and returns true for any count above 0. For
   * a non-null userId, the primary key limits that count to 1.
   */
  @Override
  public final boolean exists(DUserModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DUserModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * A row's identity is userId alone. exists, and any update or delete that uses this clause,
   * targets rows by that one column.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(DUserModel model) {
    ConditionGroup clause = ConditionGroup.clause();

    clause.and(DUserModel_Table.userId.eq(model.getUserId()));
    return clause;
  }

  /**
   * Gives the empty model that loadFromCursor fills, overwriting every field.
   */
  @Override
  public final DUserModel newInstance() {
    return new DUserModel();
  }

  /**
   * Resolves a column property by name through DUserModel_Table.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    return DUserModel_Table.getProperty(name);
  }
}
