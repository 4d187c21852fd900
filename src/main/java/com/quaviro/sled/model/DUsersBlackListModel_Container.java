/*
 * Does the same table mapping as the model adapter, but for ModelContainer objects, which hold
 * column values by name instead of as a DUsersBlackListModel instance. Every read goes through
 * getStringValue with the raw column name. The five keys registered in the constructor, the cursor
 * column names and the binding order userId, picture, orgId, orgName, name must therefore all
 * agree. toModel turns a filled container into a model, and toForeignKeyContainer goes the other
 * way but keeps only the key column.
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

public class DUsersBlackListModel_Container extends ModelContainerAdapter<DUsersBlackListModel> {
  /**
   * Registers each column name with its Java type, all String here, in the container adapter's
   * column map.
   */
  public DUsersBlackListModel_Container(DatabaseHolder holder) {
    columnMap.put("userId", String.class);
    columnMap.put("picture", String.class);
    columnMap.put("orgId", String.class);
    columnMap.put("orgName", String.class);
    columnMap.put("name", String.class);
  }

  @Override
  public final Class<DUsersBlackListModel> getModelClass() {
    return DUsersBlackListModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DUsersBlackList`";
  }

  /**
   * Reads each value by column name from the container and writes it under the matching column
   * key. When the container has no value, it puts an explicit NULL instead.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    String refUserId = modelContainer.getStringValue("userId");
    if (refUserId != null) {
      values.put(DUsersBlackListModel_Table.userId.getCursorKey(), refUserId);
    } else {
      values.putNull(DUsersBlackListModel_Table.userId.getCursorKey());
    }
    String refPicture = modelContainer.getStringValue("picture");
    if (refPicture != null) {
      values.put(DUsersBlackListModel_Table.picture.getCursorKey(), refPicture);
    } else {
      values.putNull(DUsersBlackListModel_Table.picture.getCursorKey());
    }
    String refOrgId = modelContainer.getStringValue("orgId");
    if (refOrgId != null) {
      values.put(DUsersBlackListModel_Table.orgId.getCursorKey(), refOrgId);
    } else {
      values.putNull(DUsersBlackListModel_Table.orgId.getCursorKey());
    }
    String refOrgName = modelContainer.getStringValue("orgName");
    if (refOrgName != null) {
      values.put(DUsersBlackListModel_Table.orgName.getCursorKey(), refOrgName);
    } else {
      values.putNull(DUsersBlackListModel_Table.orgName.getCursorKey());
    }
    String refName = modelContainer.getStringValue("name");
    if (refName != null) {
      values.put(DUsersBlackListModel_Table.name.getCursorKey(), refName);
    } else {
      values.putNull(DUsersBlackListModel_Table.name.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values,
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    bindToInsertValues(values, modelContainer);
  }

  /**
   * Binds the container's values to parameters start+1 to start+5, in the same column order as the
   * adapter's insert query. For example, with start 0, orgId lands on parameter 3. A value the
   * container lacks is bound as NULL.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
           ModelContainer<DUsersBlackListModel, ?> modelContainer, int start) {
    String refUserId = modelContainer.getStringValue("userId");
    if (refUserId != null) {
      statement.bindString(start + 1, refUserId);
    } else {
      statement.bindNull(start + 1);
    }
    String refPicture = modelContainer.getStringValue("picture");
    if (refPicture != null) {
      statement.bindString(start + 2, refPicture);
    } else {
      statement.bindNull(start + 2);
    }
    String refOrgId = modelContainer.getStringValue("orgId");
    if (refOrgId != null) {
      statement.bindString(start + 3, refOrgId);
    } else {
      statement.bindNull(start + 3);
    }
    String refOrgName = modelContainer.getStringValue("orgName");
    if (refOrgName != null) {
      statement.bindString(start + 4, refOrgName);
    } else {
      statement.bindNull(start + 4);
    }
    String refName = modelContainer.getStringValue("name");
    if (refName != null) {
      statement.bindString(start + 5, refName);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    bindToInsertStatement(statement, modelContainer, 0);
  }

  /**
   * Counts the rows whose userId equals the container's userId value and returns true when the
   * count is above zero.
   */
  @Override
  public final boolean exists(ModelContainer<DUsersBlackListModel, ?> modelContainer,
           DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DUsersBlackListModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DUsersBlackListModel_Table.userId.eq(modelContainer.getStringValue("userId")));
    return clause;
  }

  /**
   * Builds a fresh model and copies all five values across by column name. It works only from the
   * container and does not touch the database.
   */
  @Override
  public final DUsersBlackListModel toModel(
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    DUsersBlackListModel model = new DUsersBlackListModel();
    model.setUserId(
         modelContainer.getStringValue("userId"));
    model.setPicture(
         modelContainer.getStringValue("picture"));
    model.setOrgId(
         modelContainer.getStringValue("orgId"));
    model.setOrgName(
         modelContainer.getStringValue("orgName"));
    model.setName(
         modelContainer.getStringValue("name"));
    return model;
  }

  /**
   * A column missing from the cursor (index -1) or holding SQL NULL is filled through putDefault.
   * This stores the container's own default for that key, whereas the model adapter sets the field
   * to null in the same case.
   */
  @Override
  public final void loadFromCursor(Cursor cursor,
           ModelContainer<DUsersBlackListModel, ?> modelContainer) {
    int index_userId= cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      modelContainer.put("userId", cursor.getString(index_userId));
    } else {
      modelContainer.putDefault("userId");
    }
    int index_picture= cursor.getColumnIndex("picture");
    if (index_picture != -1 && !cursor.isNull(index_picture)) {
      modelContainer.put("picture", cursor.getString(index_picture));
    } else {
      modelContainer.putDefault("picture");
    }
    int index_orgId= cursor.getColumnIndex("orgId");
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {
      modelContainer.put("orgId", cursor.getString(index_orgId));
    } else {
      modelContainer.putDefault("orgId");
    }
    int index_orgName= cursor.getColumnIndex("orgName");
    if (index_orgName != -1 && !cursor.isNull(index_orgName)) {
      modelContainer.put("orgName", cursor.getString(index_orgName));
    } else {
      modelContainer.putDefault("orgName");
    }
    int index_name= cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      modelContainer.put("name", cursor.getString(index_name));
    } else {
      modelContainer.putDefault("name");
    }
  }

  /**
   * Only userId goes into the foreign key container, because a reference to this table needs just
   * its primary key; the other four columns are left out.
   */
  @Override
  public final ForeignKeyContainer<DUsersBlackListModel> toForeignKeyContainer(
           DUsersBlackListModel model) {
    ForeignKeyContainer<DUsersBlackListModel> foreignKeyContainer = new ForeignKeyContainer<DUsersBlackListModel>(DUsersBlackListModel.class);
    foreignKeyContainer.put(DUsersBlackListModel_Table.userId, model.getUserId());
    return foreignKeyContainer;
  }
}
