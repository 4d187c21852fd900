/*
 * Maps DEnterpriseModel objects to and from the SQLite table `Enterprise` for DBFlow. The table
 * has seventeen TEXT columns, and eCode alone is the primary key. Every column uses the same
 * pattern: a non-null string is written as is, and a null is written as SQL NULL. The
 * content-value path, the statement-binding path and the cursor-reading path each walk the columns
 * in the same fixed order, and the INSERT and CREATE strings list them in that order too. Column
 * properties come from DEnterpriseModel_Table, and exists and getPrimaryConditionClause match rows
 * by eCode only.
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

public final class DEnterpriseModel_Adapter extends ModelAdapter<DEnterpriseModel> {
  /**
   * Constructor for this adapter.
   */
  public DEnterpriseModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DEnterpriseModel> getModelClass() {
    return DEnterpriseModel.class;
  }

  @Override
  public final String getTableName() {
    return "`Enterprise`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DEnterpriseModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DEnterpriseModel model) {
    // Each string field gets an explicit putNull when absent, so the column is written as NULL.
    if (model.getECode() != null) {
      values.put(DEnterpriseModel_Table.eCode.getCursorKey(), model.getECode());
    } else {
      values.putNull(DEnterpriseModel_Table.eCode.getCursorKey());
    }
    if (model.getShortName() != null) {
      values.put(DEnterpriseModel_Table.shortName.getCursorKey(), model.getShortName());
    } else {
      values.putNull(DEnterpriseModel_Table.shortName.getCursorKey());
    }
    if (model.getIntroduction() != null) {
      values.put(DEnterpriseModel_Table.introduction.getCursorKey(), model.getIntroduction());
    } else {
      values.putNull(DEnterpriseModel_Table.introduction.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(DEnterpriseModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DEnterpriseModel_Table.name.getCursorKey());
    }
    if (model.getContactName() != null) {
      values.put(DEnterpriseModel_Table.contactName.getCursorKey(), model.getContactName());
    } else {
      values.putNull(DEnterpriseModel_Table.contactName.getCursorKey());
    }
    if (model.getOwnerId() != null) {
      values.put(DEnterpriseModel_Table.ownerId.getCursorKey(), model.getOwnerId());
    } else {
      values.putNull(DEnterpriseModel_Table.ownerId.getCursorKey());
    }
    if (model.getOwnerName() != null) {
      values.put(DEnterpriseModel_Table.ownerName.getCursorKey(), model.getOwnerName());
    } else {
      values.putNull(DEnterpriseModel_Table.ownerName.getCursorKey());
    }
    if (model.getManagersName() != null) {
      values.put(DEnterpriseModel_Table.managersName.getCursorKey(), model.getManagersName());
    } else {
      values.putNull(DEnterpriseModel_Table.managersName.getCursorKey());
    }
    if (model.getManagersId() != null) {
      values.put(DEnterpriseModel_Table.managersId.getCursorKey(), model.getManagersId());
    } else {
      values.putNull(DEnterpriseModel_Table.managersId.getCursorKey());
    }
    if (model.getIndustry() != null) {
      values.put(DEnterpriseModel_Table.industry.getCursorKey(), model.getIndustry());
    } else {
      values.putNull(DEnterpriseModel_Table.industry.getCursorKey());
    }
    if (model.getScale() != null) {
      values.put(DEnterpriseModel_Table.scale.getCursorKey(), model.getScale());
    } else {
      values.putNull(DEnterpriseModel_Table.scale.getCursorKey());
    }
    if (model.getAddress() != null) {
      values.put(DEnterpriseModel_Table.address.getCursorKey(), model.getAddress());
    } else {
      values.putNull(DEnterpriseModel_Table.address.getCursorKey());
    }
    if (model.getPhone() != null) {
      values.put(DEnterpriseModel_Table.phone.getCursorKey(), model.getPhone());
    } else {
      values.putNull(DEnterpriseModel_Table.phone.getCursorKey());
    }
    if (model.getMail() != null) {
      values.put(DEnterpriseModel_Table.mail.getCursorKey(), model.getMail());
    } else {
      values.putNull(DEnterpriseModel_Table.mail.getCursorKey());
    }
    if (model.getLogo() != null) {
      values.put(DEnterpriseModel_Table.logo.getCursorKey(), model.getLogo());
    } else {
      values.putNull(DEnterpriseModel_Table.logo.getCursorKey());
    }
    if (model.getDiskServiceUrl() != null) {
      values.put(DEnterpriseModel_Table.diskServiceUrl.getCursorKey(), model.getDiskServiceUrl());
    } else {
      values.putNull(DEnterpriseModel_Table.diskServiceUrl.getCursorKey());
    }
    if (model.getIndiviConfig() != null) {
      values.put(DEnterpriseModel_Table.indiviConfig.getCursorKey(), model.getIndiviConfig());
    } else {
      values.putNull(DEnterpriseModel_Table.indiviConfig.getCursorKey());
    }
  }

  /**
   * Updates reuse the full insert mapping, so an update also writes eCode and every other column,
   * not only the changed ones.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DEnterpriseModel model) {
    DEnterpriseModel_Adapter.this.bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DEnterpriseModel model,
      int start) {
    // Placeholders are 1-based and follow the INSERT column order: eCode binds to start + 1 and
    // indiviConfig to start + 17, so with start 0 the indexes run from ?1 to ?17.
    if (model.getECode() != null) {
      statement.bindString(start + 1, model.getECode());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getShortName() != null) {
      statement.bindString(start + 2, model.getShortName());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getIntroduction() != null) {
      statement.bindString(start + 3, model.getIntroduction());
    } else {
      statement.bindNull(start + 3);
    }
    // name is the fourth column in the INSERT list, so it binds to start + 4 and not to its
    // position among the getters.
    if (model.getName() != null) {
      statement.bindString(start + 4, model.getName());
    } else {
      statement.bindNull(start + 4);
    }
    if (model.getContactName() != null) {
      statement.bindString(start + 5, model.getContactName());
    } else {
      statement.bindNull(start + 5);
    }
    if (model.getOwnerId() != null) {
      statement.bindString(start + 6, model.getOwnerId());
    } else {
      statement.bindNull(start + 6);
    }
    if (model.getOwnerName() != null) {
      statement.bindString(start + 7, model.getOwnerName());
    } else {
      statement.bindNull(start + 7);
    }
    if (model.getManagersName() != null) {
      statement.bindString(start + 8, model.getManagersName());
    } else {
      statement.bindNull(start + 8);
    }
    // managersId follows managersName here, matching the INSERT column list; swapping these two
    // binds would silently store each value in the other column, because both are TEXT.
    if (model.getManagersId() != null) {
      statement.bindString(start + 9, model.getManagersId());
    } else {
      statement.bindNull(start + 9);
    }
    if (model.getIndustry() != null) {
      statement.bindString(start + 10, model.getIndustry());
    } else {
      statement.bindNull(start + 10);
    }
    if (model.getScale() != null) {
      statement.bindString(start + 11, model.getScale());
    } else {
      statement.bindNull(start + 11);
    }
    if (model.getAddress() != null) {
      statement.bindString(start + 12, model.getAddress());
    } else {
      statement.bindNull(start + 12);
    }
    if (model.getPhone() != null) {
      statement.bindString(start + 13, model.getPhone());
    } else {
      statement.bindNull(start + 13);
    }
    if (model.getMail() != null) {
      statement.bindString(start + 14, model.getMail());
    } else {
      statement.bindNull(start + 14);
    }
    if (model.getLogo() != null) {
      statement.bindString(start + 15, model.getLogo());
    } else {
      statement.bindNull(start + 15);
    }
    if (model.getDiskServiceUrl() != null) {
      statement.bindString(start + 16, model.getDiskServiceUrl());
    } else {
      statement.bindNull(start + 16);
    }
    // The seventeenth and last placeholder; adding a column means extending this sequence, the
    // three INSERT strings, the CREATE string, loadFromCursor and the table class together.
    if (model.getIndiviConfig() != null) {
      statement.bindString(start + 17, model.getIndiviConfig());
    } else {
      statement.bindNull(start + 17);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DEnterpriseModel model) {
    // Start 0 means this model's values fill the statement's first seventeen placeholders.
    DEnterpriseModel_Adapter.this.bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The seventeen question marks must stay equal in number to the listed columns and to the
    // binds in bindToInsertStatement.
    return "INSERT INTO `Enterprise`(`eCode`,`shortName`,`introduction`,`name`,`contactName`,`ownerId`,`ownerName`,`managersName`,`managersId`,`industry`,`scale`,`address`,`phone`,`mail`,`logo`,`diskServiceUrl`,`indiviConfig`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Enterprise`(`eCode`,`shortName`,`introduction`,`name`,`contactName`,`ownerId`,`ownerName`,`managersName`,`managersId`,`industry`,`scale`,`address`,`phone`,`mail`,`logo`,`diskServiceUrl`,`indiviConfig`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because eCode is the only key, saving a model whose eCode already exists replaces that whole
    // row, including columns the model leaves null.
    return "INSERT OR REPLACE INTO `Enterprise`(`eCode`,`shortName`,`introduction`,`name`,`contactName`,`ownerId`,`ownerName`,`managersName`,`managersId`,`industry`,`scale`,`address`,`phone`,`mail`,`logo`,`diskServiceUrl`,`indiviConfig`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only eCode is in the primary key, so two enterprises with the same name or shortName but
    // different eCode values are stored as separate rows.
    return "CREATE TABLE IF NOT EXISTS `Enterprise`(`eCode` TEXT,`shortName` TEXT,`introduction` TEXT,`name` TEXT,`contactName` TEXT,`ownerId` TEXT,`ownerName` TEXT,`managersName` TEXT,`managersId` TEXT,`industry` TEXT,`scale` TEXT,`address` TEXT,`phone` TEXT,`mail` TEXT,`logo` TEXT,`diskServiceUrl` TEXT,`indiviConfig` TEXT, PRIMARY KEY(`eCode`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DEnterpriseModel model) {
    // getColumnIndex returns -1 when the cursor lacks the column; in that case, or on SQL NULL,
    // the field is set to null, so a query that selects only some columns clears the others on the
    // model.
    int indexeCode = cursor.getColumnIndex("eCode");
    if (indexeCode != -1 && !cursor.isNull(indexeCode)) {
      model.setECode(cursor.getString(indexeCode));
    } else {
      model.setECode(null);
    }
    int indexshortName = cursor.getColumnIndex("shortName");
    if (indexshortName != -1 && !cursor.isNull(indexshortName)) {
      model.setShortName(cursor.getString(indexshortName));
    } else {
      model.setShortName(null);
    }
    int indexintroduction = cursor.getColumnIndex("introduction");
    if (indexintroduction != -1 && !cursor.isNull(indexintroduction)) {
      model.setIntroduction(cursor.getString(indexintroduction));
    } else {
      model.setIntroduction(null);
    }
    // The lookup is by column name, so the order of columns in the cursor's projection doesn't
    // matter.
    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }
    int indexcontactName = cursor.getColumnIndex("contactName");
    if (indexcontactName != -1 && !cursor.isNull(indexcontactName)) {
      model.setContactName(cursor.getString(indexcontactName));
    } else {
      model.setContactName(null);
    }
    int indexownerId = cursor.getColumnIndex("ownerId");
    if (indexownerId != -1 && !cursor.isNull(indexownerId)) {
      model.setOwnerId(cursor.getString(indexownerId));
    } else {
      model.setOwnerId(null);
    }
    int indexownerName = cursor.getColumnIndex("ownerName");
    if (indexownerName != -1 && !cursor.isNull(indexownerName)) {
      model.setOwnerName(cursor.getString(indexownerName));
    } else {
      model.setOwnerName(null);
    }
    int indexmanagersName = cursor.getColumnIndex("managersName");
    if (indexmanagersName != -1 && !cursor.isNull(indexmanagersName)) {
      model.setManagersName(cursor.getString(indexmanagersName));
    } else {
      model.setManagersName(null);
    }
    int indexmanagersId = cursor.getColumnIndex("managersId");
    if (indexmanagersId != -1 && !cursor.isNull(indexmanagersId)) {
      model.setManagersId(cursor.getString(indexmanagersId));
    } else {
      model.setManagersId(null);
    }
    int indexindustry = cursor.getColumnIndex("industry");
    if (indexindustry != -1 && !cursor.isNull(indexindustry)) {
      model.setIndustry(cursor.getString(indexindustry));
    } else {
      model.setIndustry(null);
    }
    int indexscale = cursor.getColumnIndex("scale");
    if (indexscale != -1 && !cursor.isNull(indexscale)) {
      model.setScale(cursor.getString(indexscale));
    } else {
      model.setScale(null);
    }
    int indexaddress = cursor.getColumnIndex("address");
    if (indexaddress != -1 && !cursor.isNull(indexaddress)) {
      model.setAddress(cursor.getString(indexaddress));
    } else {
      model.setAddress(null);
    }
    // phone is read as a string, matching its TEXT column type, so any formatting stored in it is
    // kept as is.
    int indexphone = cursor.getColumnIndex("phone");
    if (indexphone != -1 && !cursor.isNull(indexphone)) {
      model.setPhone(cursor.getString(indexphone));
    } else {
      model.setPhone(null);
    }
    int indexmail = cursor.getColumnIndex("mail");
    if (indexmail != -1 && !cursor.isNull(indexmail)) {
      model.setMail(cursor.getString(indexmail));
    } else {
      model.setMail(null);
    }
    int indexlogo = cursor.getColumnIndex("logo");
    if (indexlogo != -1 && !cursor.isNull(indexlogo)) {
      model.setLogo(cursor.getString(indexlogo));
    } else {
      model.setLogo(null);
    }
    int indexdiskServiceUrl = cursor.getColumnIndex("diskServiceUrl");
    if (indexdiskServiceUrl != -1 && !cursor.isNull(indexdiskServiceUrl)) {
      model.setDiskServiceUrl(cursor.getString(indexdiskServiceUrl));
    } else {
      model.setDiskServiceUrl(null);
    }
    // This is the last column read; after it every field of the model has been overwritten from
    // this cursor row.
    int indexindiviConfig = cursor.getColumnIndex("indiviConfig");
    if (indexindiviConfig != -1 && !cursor.isNull(indexindiviConfig)) {
      model.setIndiviConfig(cursor.getString(indexindiviConfig));
    } else {
      model.setIndiviConfig(null);
    }
  }

  @Override
  public final boolean exists(DEnterpriseModel model, DatabaseWrapper wrapper) {
    // Runs SELECT COUNT(*) filtered by eCode; any count above 0 reports the model as stored,
    // whatever its other fields hold.
    return new Select(Method.count()).from(DEnterpriseModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DEnterpriseModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause holds only eCode, so lookups, updates and deletes driven by it ignore every other
    // column.
    clause.and(DEnterpriseModel_Table.eCode.eq(model.getECode()));
    return clause;
  }

  @Override
  public final DEnterpriseModel newInstance() {
    // Returns an empty model for loadFromCursor to fill.
    return new DEnterpriseModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, which rejects column names it doesn't know.
    return DEnterpriseModel_Table.getProperty(name);
  }
}
