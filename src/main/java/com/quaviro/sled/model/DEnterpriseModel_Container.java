/*
 * Moves enterprise records between three forms: a ModelContainer (a key-value holder keyed by
 * column name), the backtick-quoted Enterprise table, and the plain DEnterpriseModel object. To
 * write, it reads each of the seventeen string columns from the container by name. It then either
 * puts them into ContentValues or binds them by position into a statement, using SQL NULL wherever
 * the container holds null. To read, loadFromCursor fills the container from a cursor row, and
 * toModel copies the container into a fresh DEnterpriseModel through its setters. The eCode column
 * alone identifies a row: it drives the existence check, the primary condition and the foreign-key
 * container.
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

public  class DEnterpriseModel_Container extends ModelContainerAdapter<DEnterpriseModel>{
  

  /**
   * Registers every column name with String as its type in the inherited columnMap. The keys are
   * the same literal names the bind and load methods below pass to getStringValue, put and
   * putDefault, so a new column has to be added here and in each of those methods with identical
   * spelling.
   */
  public DEnterpriseModel_Container(DatabaseHolder holder) {
    columnMap.put("eCode", String.class);
    columnMap.put("shortName", String.class);
    columnMap.put("introduction", String.class);
    columnMap.put("name", String.class);
    columnMap.put("contactName", String.class);
    columnMap.put("ownerId", String.class);
    columnMap.put("ownerName", String.class);
    columnMap.put("managersName", String.class);
    columnMap.put("managersId", String.class);
    columnMap.put("industry", String.class);
    columnMap.put("scale", String.class);
    columnMap.put("address", String.class);
    columnMap.put("phone", String.class);
    columnMap.put("mail", String.class);
    columnMap.put("logo", String.class);
    columnMap.put("diskServiceUrl", String.class);
    columnMap.put("indiviConfig", String.class);
  }

  @Override
  public final Class<DEnterpriseModel> getModelClass() {
    return DEnterpriseModel.class;
  }

  @Override
  public final String getTableName() {
    // The name is returned already wrapped in backticks, the same quoting the column cases in
    // DEnterpriseModel_Table match against.
    return "`Enterprise`";
  }

  /**
   * Puts all seventeen columns into values and writes an explicit null for any the container holds
   * as null. As a result the ContentValues always carries every key, and a null in the container
   * overwrites the stored value with NULL rather than leaving that column untouched. Keys come
   * from each Property's getCursorKey, so renaming a column there changes the key used here.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<DEnterpriseModel, ?> model) {
    // val is reused for every column: the assignment inside each condition both fetches the value
    // and tests it for null, so each column is read from the container only once.
    String val;
    if ((val = model.getStringValue("eCode")) != null) {
      values.put(DEnterpriseModel_Table.eCode.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.eCode.getCursorKey());
    }
    if ((val = model.getStringValue("shortName")) != null) {
      values.put(DEnterpriseModel_Table.shortName.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.shortName.getCursorKey());
    }
    if ((val = model.getStringValue("introduction")) != null) {
      values.put(DEnterpriseModel_Table.introduction.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.introduction.getCursorKey());
    }
    if ((val = model.getStringValue("name")) != null) {
      values.put(DEnterpriseModel_Table.name.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.name.getCursorKey());
    }
    if ((val = model.getStringValue("contactName")) != null) {
      values.put(DEnterpriseModel_Table.contactName.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.contactName.getCursorKey());
    }
    if ((val = model.getStringValue("ownerId")) != null) {
      values.put(DEnterpriseModel_Table.ownerId.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.ownerId.getCursorKey());
    }
    if ((val = model.getStringValue("ownerName")) != null) {
      values.put(DEnterpriseModel_Table.ownerName.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.ownerName.getCursorKey());
    }
    if ((val = model.getStringValue("managersName")) != null) {
      values.put(DEnterpriseModel_Table.managersName.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.managersName.getCursorKey());
    }
    if ((val = model.getStringValue("managersId")) != null) {
      values.put(DEnterpriseModel_Table.managersId.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.managersId.getCursorKey());
    }
    if ((val = model.getStringValue("industry")) != null) {
      values.put(DEnterpriseModel_Table.industry.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.industry.getCursorKey());
    }
    if ((val = model.getStringValue("scale")) != null) {
      values.put(DEnterpriseModel_Table.scale.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.scale.getCursorKey());
    }
    if ((val = model.getStringValue("address")) != null) {
      values.put(DEnterpriseModel_Table.address.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.address.getCursorKey());
    }
    if ((val = model.getStringValue("phone")) != null) {
      values.put(DEnterpriseModel_Table.phone.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.phone.getCursorKey());
    }
    if ((val = model.getStringValue("mail")) != null) {
      values.put(DEnterpriseModel_Table.mail.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.mail.getCursorKey());
    }
    if ((val = model.getStringValue("logo")) != null) {
      values.put(DEnterpriseModel_Table.logo.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.logo.getCursorKey());
    }
    if ((val = model.getStringValue("diskServiceUrl")) != null) {
      values.put(DEnterpriseModel_Table.diskServiceUrl.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.diskServiceUrl.getCursorKey());
    }
    if ((val = model.getStringValue("indiviConfig")) != null) {
      values.put(DEnterpriseModel_Table.indiviConfig.getCursorKey(), val);
    } else {
      values.putNull(DEnterpriseModel_Table.indiviConfig.getCursorKey());
    }
  }

  /**
   * Updates reuse the insert binding, so an update writes the same full set of columns, eCode
   * included, with NULL for absent values.
   */
  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<DEnterpriseModel, ?> model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds by position, from eCode at start + 1 through indiviConfig at start + 17. The order here
   * must match the column order of the statement being prepared, which is also the order
   * getAllColumnProperties returns. With start 0, name lands at index 4 and mail at 14; start 2
   * shifts every index by two, putting eCode at 3.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<DEnterpriseModel, ?> model, int start) {
    String val;
    if ((val = model.getStringValue("eCode")) != null) {
      statement.bindString(start + 1, val);
    } else {
      statement.bindNull(start + 1);
    }
    if ((val = model.getStringValue("shortName")) != null) {
      statement.bindString(start + 2, val);
    } else {
      statement.bindNull(start + 2);
    }
    if ((val = model.getStringValue("introduction")) != null) {
      statement.bindString(start + 3, val);
    } else {
      statement.bindNull(start + 3);
    }
    if ((val = model.getStringValue("name")) != null) {
      statement.bindString(start + 4, val);
    } else {
      statement.bindNull(start + 4);
    }
    if ((val = model.getStringValue("contactName")) != null) {
      statement.bindString(start + 5, val);
    } else {
      statement.bindNull(start + 5);
    }
    if ((val = model.getStringValue("ownerId")) != null) {
      statement.bindString(start + 6, val);
    } else {
      statement.bindNull(start + 6);
    }
    if ((val = model.getStringValue("ownerName")) != null) {
      statement.bindString(start + 7, val);
    } else {
      statement.bindNull(start + 7);
    }
    if ((val = model.getStringValue("managersName")) != null) {
      statement.bindString(start + 8, val);
    } else {
      statement.bindNull(start + 8);
    }
    if ((val = model.getStringValue("managersId")) != null) {
      statement.bindString(start + 9, val);
    } else {
      statement.bindNull(start + 9);
    }
    if ((val = model.getStringValue("industry")) != null) {
      statement.bindString(start + 10, val);
    } else {
      statement.bindNull(start + 10);
    }
    if ((val = model.getStringValue("scale")) != null) {
      statement.bindString(start + 11, val);
    } else {
      statement.bindNull(start + 11);
    }
    if ((val = model.getStringValue("address")) != null) {
      statement.bindString(start + 12, val);
    } else {
      statement.bindNull(start + 12);
    }
    if ((val = model.getStringValue("phone")) != null) {
      statement.bindString(start + 13, val);
    } else {
      statement.bindNull(start + 13);
    }
    if ((val = model.getStringValue("mail")) != null) {
      statement.bindString(start + 14, val);
    } else {
      statement.bindNull(start + 14);
    }
    if ((val = model.getStringValue("logo")) != null) {
      statement.bindString(start + 15, val);
    } else {
      statement.bindNull(start + 15);
    }
    if ((val = model.getStringValue("diskServiceUrl")) != null) {
      statement.bindString(start + 16, val);
    } else {
      statement.bindNull(start + 16);
    }
    if ((val = model.getStringValue("indiviConfig")) != null) {
      statement.bindString(start + 17, val);
    } else {
      statement.bindNull(start + 17);
    }
  }

  /**
   * Passes 0 so placeholders are numbered from 1, the first index SQLite statement binding
   * accepts.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<DEnterpriseModel, ?> model) {
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * Runs SELECT COUNT(*) on the model's table, filtered by the eCode clause, and reports true for
   * any count of one or more. A table holding duplicate eCode rows therefore still gives true
   * rather than failing.
   */
  @Override
  public final boolean exists(ModelContainer<DEnterpriseModel, ?> model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DEnterpriseModel.class)
    .where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * eCode is the only condition in the clause, so two records that differ in every other field but
   * share an eCode are treated as the same row.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DEnterpriseModel, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DEnterpriseModel_Table.eCode.eq(model.getStringValue("eCode")));
    return clause;
  }

  /**
   * Creates a new DEnterpriseModel and copies each container value through its setter. It only
   * reads the container and makes no database call, so the model gets whatever was last put or
   * loaded, nulls included.
   */
  @Override
  public final DEnterpriseModel toModel(
      ModelContainer<DEnterpriseModel, ?> container) {
    DEnterpriseModel model = new DEnterpriseModel();
    model.setECode(container.getStringValue("eCode"));
    model.setShortName(container.getStringValue("shortName"));
    model.setIntroduction(container.getStringValue("introduction"));
    model.setName(container.getStringValue("name"));
    model.setContactName(container.getStringValue("contactName"));
    model.setOwnerId(container.getStringValue("ownerId"));
    model.setOwnerName(container.getStringValue("ownerName"));
    model.setManagersName(container.getStringValue("managersName"));
    model.setManagersId(container.getStringValue("managersId"));
    model.setIndustry(container.getStringValue("industry"));
    model.setScale(container.getStringValue("scale"));
    model.setAddress(container.getStringValue("address"));
    model.setPhone(container.getStringValue("phone"));
    model.setMail(container.getStringValue("mail"));
    model.setLogo(container.getStringValue("logo"));
    model.setDiskServiceUrl(container.getStringValue("diskServiceUrl"));
    model.setIndiviConfig(container.getStringValue("indiviConfig"));
    return model;
  }

  /**
   * Fills the container from the cursor's current row, which the caller must already have
   * positioned. getColumnIndex returns -1 for a column absent from the query's projection; that
   * case and an SQL NULL both go to putDefault. For a query selecting only eCode and name, the
   * other fifteen columns therefore get putDefault.
   */
  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<DEnterpriseModel, ?> container) {
    // index is overwritten for each column, and each lookup is by name, so the cursor's column
    // order does not matter.
    int index;
    index = cursor.getColumnIndex("eCode");
    // The -1 test comes first so isNull is never asked about a column the cursor does not have.
    if(index != -1 && !cursor.isNull(index)) {
      container.put("eCode", cursor.getString(index));
    } else {
      container.putDefault("eCode");
    }
    index = cursor.getColumnIndex("shortName");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("shortName", cursor.getString(index));
    } else {
      container.putDefault("shortName");
    }
    index = cursor.getColumnIndex("introduction");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("introduction", cursor.getString(index));
    } else {
      container.putDefault("introduction");
    }
    index = cursor.getColumnIndex("name");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("name", cursor.getString(index));
    } else {
      container.putDefault("name");
    }
    index = cursor.getColumnIndex("contactName");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("contactName", cursor.getString(index));
    } else {
      container.putDefault("contactName");
    }
    index = cursor.getColumnIndex("ownerId");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("ownerId", cursor.getString(index));
    } else {
      container.putDefault("ownerId");
    }
    index = cursor.getColumnIndex("ownerName");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("ownerName", cursor.getString(index));
    } else {
      container.putDefault("ownerName");
    }
    index = cursor.getColumnIndex("managersName");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("managersName", cursor.getString(index));
    } else {
      container.putDefault("managersName");
    }
    index = cursor.getColumnIndex("managersId");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("managersId", cursor.getString(index));
    } else {
      container.putDefault("managersId");
    }
    index = cursor.getColumnIndex("industry");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("industry", cursor.getString(index));
    } else {
      container.putDefault("industry");
    }
    index = cursor.getColumnIndex("scale");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("scale", cursor.getString(index));
    } else {
      container.putDefault("scale");
    }
    index = cursor.getColumnIndex("address");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("address", cursor.getString(index));
    } else {
      container.putDefault("address");
    }
    index = cursor.getColumnIndex("phone");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("phone", cursor.getString(index));
    } else {
      container.putDefault("phone");
    }
    index = cursor.getColumnIndex("mail");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("mail", cursor.getString(index));
    } else {
      container.putDefault("mail");
    }
    index = cursor.getColumnIndex("logo");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("logo", cursor.getString(index));
    } else {
      container.putDefault("logo");
    }
    index = cursor.getColumnIndex("diskServiceUrl");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("diskServiceUrl", cursor.getString(index));
    } else {
      container.putDefault("diskServiceUrl");
    }
    index = cursor.getColumnIndex("indiviConfig");
    if(index != -1 && !cursor.isNull(index)) {
      container.put("indiviConfig", cursor.getString(index));
    } else {
      container.putDefault("indiviConfig");
    }
  }

  /**
   * Wraps only the model's eCode under the eCode property and leaves the other sixteen fields out,
   * so the container identifies the enterprise without carrying its data.
   */
  @Override
  public final ForeignKeyContainer<DEnterpriseModel> toForeignKeyContainer(
      DEnterpriseModel model) {
    ForeignKeyContainer<DEnterpriseModel> foreignKeyContainer = new ForeignKeyContainer<DEnterpriseModel>(DEnterpriseModel.class);
    foreignKeyContainer.put(DEnterpriseModel_Table.eCode, model.getECode());
    return foreignKeyContainer;
  }
}
