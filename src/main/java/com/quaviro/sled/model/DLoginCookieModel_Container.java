/*
 * Performs the same LoginCookie row mapping as the model adapter, but for a ModelContainer, whose
 * values are read and written by column-name keys instead of through getters and setters. The
 * constructor records each column's Java type in columnMap and fetches the Date converter that
 * every expires read and write uses. Container values bind to ContentValues or a statement in the
 * fixed order name, domain, value, path, expires. toModel copies them onto a new
 * DLoginCookieModel, and toForeignKeyContainer keeps only the two primary-key columns.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public class DLoginCookieModel_Container extends ModelContainerAdapter<DLoginCookieModel> {

  public DLoginCookieModel_Container(DatabaseHolder holder) {

    // Declares the Java type for each column key; expires is registered as Date, not as the long
    // stored in the table.
    columnMap.put("name", String.class);
    columnMap.put("domain", String.class);
    columnMap.put("value", String.class);
    columnMap.put("path", String.class);
    columnMap.put("expires", Date.class);

    // The cast requires the holder's Date converter to be a DateConverter, or construction throws
    // ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  /**
   * Converts expires between the container's Date and the table's long, both for binding and for
   * cursor loading.
   */
  private final DateConverter global_typeConverterDateConverter;

  @Override
  public final Class<DLoginCookieModel> getModelClass() {
    return DLoginCookieModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LoginCookie`";
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, ModelContainer<DLoginCookieModel, ?> model) {
    // Keys here must match those used in columnMap and loadFromCursor. A null value becomes
    // putNull, so every column key is always present in the ContentValues.
    String name_refName = model.getStringValue("name");
    if (name_refName != null) {
      contentValues.put(DLoginCookieModel_Table.name.getCursorKey(), name_refName);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.name.getCursorKey());
    }

    String domain_refName = model.getStringValue("domain");
    if (domain_refName != null) {
      contentValues.put(DLoginCookieModel_Table.domain.getCursorKey(), domain_refName);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.domain.getCursorKey());
    }

    String value_refName = model.getStringValue("value");
    if (value_refName != null) {
      contentValues.put(DLoginCookieModel_Table.value.getCursorKey(), value_refName);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.value.getCursorKey());
    }

    String path_refName = model.getStringValue("path");
    if (path_refName != null) {
      contentValues.put(DLoginCookieModel_Table.path.getCursorKey(), path_refName);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.path.getCursorKey());
    }

    // The cast requires the container to hold a Date, or null, under expires, as loadFromCursor
    // stores there; any other type throws ClassCastException. Unlike the adapter, this passes the
    // value to the converter even when it is null, and a null result is stored as NULL.
    Date expires_referent = (Date) model.getValue("expires");
    Long expires_refName = global_typeConverterDateConverter.getDBValue(expires_referent);
    if (expires_refName != null) {
      contentValues.put(DLoginCookieModel_Table.expires.getCursorKey(), expires_refName);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.expires.getCursorKey());
    }

  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, ModelContainer<DLoginCookieModel, ?> model) {
    // Inserts and updates share the same binding of all five columns.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DLoginCookieModel, ?> model, int start) {
    // Positions are start plus 1 to 5 in the insert's column order; with start 0, name is 1 and
    // expires is 5.
    String name_refName = model.getStringValue("name");
    if (name_refName != null) {
      statement.bindString(start + 1, name_refName);
    } else {
      statement.bindNull(start + 1);
    }

    String domain_refName = model.getStringValue("domain");
    if (domain_refName != null) {
      statement.bindString(start + 2, domain_refName);
    } else {
      statement.bindNull(start + 2);
    }

    String value_refName = model.getStringValue("value");
    if (value_refName != null) {
      statement.bindString(start + 3, value_refName);
    } else {
      statement.bindNull(start + 3);
    }

    String path_refName = model.getStringValue("path");
    if (path_refName != null) {
      statement.bindString(start + 4, path_refName);
    } else {
      statement.bindNull(start + 4);
    }

    // The same Date cast as in bindToInsertValues applies, and a null converter result binds NULL
    // at position start + 5.
    Date expires_referent = (Date) model.getValue("expires");
    Long expires_refName = global_typeConverterDateConverter.getDBValue(expires_referent);
    if (expires_refName != null) {
      statement.bindLong(start + 5, expires_refName);
    } else {
      statement.bindNull(start + 5);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ModelContainer<DLoginCookieModel, ?> model) {
    // Offset 0 matches the five placeholders of the table's compiled insert.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final boolean exists(ModelContainer<DLoginCookieModel, ?> model, DatabaseWrapper wrapper) {
    // True when at least one row has the container's name and domain.
    return new Select(Method.count()).from(DLoginCookieModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ModelContainer<DLoginCookieModel, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only the two key columns are matched, read from the container under the same keys that
    // loadFromCursor writes.
    clause.and(DLoginCookieModel_Table.name.eq(model.getStringValue("name")));
    clause.and(DLoginCookieModel_Table.domain.eq(model.getStringValue("domain")));
    return clause;
  }


  @Override
  public final DLoginCookieModel toModel(ModelContainer<DLoginCookieModel, ?> container) {
    // A new model is built on each call, and the container itself is left unchanged.
    DLoginCookieModel model = new DLoginCookieModel();
    model.setName(container.getStringValue("name"));

    model.setDomain(container.getStringValue("domain"));

    model.setValue(container.getStringValue("value"));

    model.setPath(container.getStringValue("path"));

    // The cast throws ClassCastException if expires holds anything other than a Date or null.
    model.setExpires((Date) container.getValue("expires"));

    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<DLoginCookieModel, ?> container) {
    // A column missing from the cursor (index -1), or one holding NULL, is passed to putDefault
    // instead of being skipped, so each of the five keys is handled on every load.
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      container.put("name", cursor.getString(index_name));
    } else {
      container.putDefault("name");
    }

    int index_domain = cursor.getColumnIndex("domain");
    if (index_domain != -1 && !cursor.isNull(index_domain)) {
      container.put("domain", cursor.getString(index_domain));
    } else {
      container.putDefault("domain");
    }

    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1 && !cursor.isNull(index_value)) {
      container.put("value", cursor.getString(index_value));
    } else {
      container.putDefault("value");
    }

    int index_path = cursor.getColumnIndex("path");
    if (index_path != -1 && !cursor.isNull(index_path)) {
      container.put("path", cursor.getString(index_path));
    } else {
      container.putDefault("path");
    }

    int index_expires = cursor.getColumnIndex("expires");
    if (index_expires != -1 && !cursor.isNull(index_expires)) {
      // The stored long is turned back into a Date here, which is the type that toModel and the
      // binders later cast to.
      container.put("expires", global_typeConverterDateConverter.getModelValue(cursor.getLong(index_expires)));
    } else {
      container.putDefault("expires");
    }

  }

  @Override
  public final ForeignKeyContainer<DLoginCookieModel> toForeignKeyContainer(DLoginCookieModel model) {
    // Only the primary-key pair is copied, which is enough to identify the referenced row.
    ForeignKeyContainer<DLoginCookieModel> foreignKeyContainer = new ForeignKeyContainer<DLoginCookieModel>(DLoginCookieModel.class);
    foreignKeyContainer.put(DLoginCookieModel_Table.name, model.getName());
    foreignKeyContainer.put(DLoginCookieModel_Table.domain, model.getDomain());
    return foreignKeyContainer;
  }
}
