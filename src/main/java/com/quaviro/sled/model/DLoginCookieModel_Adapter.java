/*
 * Maps DLoginCookieModel objects to and from rows of the LoginCookie SQLite table for DBFlow; the
 * table's primary key is the pair name and domain. Writes go through either ContentValues or a
 * prepared statement, and both fill the same five columns in the same order as the INSERT queries,
 * storing null fields as SQL NULL. The expires Date is turned into a long by the DateConverter
 * taken from the database holder at construction, and loadFromCursor turns it back. Existence
 * checks and row lookups use the name-and-domain condition built by getPrimaryConditionClause.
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

public final class DLoginCookieModel_Adapter extends ModelAdapter<DLoginCookieModel> {
  /**
   * Every write and read of the expires column uses this one converter, taken from the holder once
   * in the constructor.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DLoginCookieModel_Adapter(DatabaseHolder holder) {
    // The cast assumes the holder's converter for Date is a DateConverter; any other type makes
    // construction throw ClassCastException.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DLoginCookieModel> getModelClass() {
    return DLoginCookieModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LoginCookie`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DLoginCookieModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, DLoginCookieModel model) {
    // Each field is either put or explicitly putNull, so the ContentValues always carries all five
    // keys, and a null field sets its column to NULL rather than being left out.
    if (model.getName() != null) {
      contentValues.put(DLoginCookieModel_Table.name.getCursorKey(), model.getName());
    } else {
      contentValues.putNull(DLoginCookieModel_Table.name.getCursorKey());
    }
    if (model.getDomain() != null) {
      contentValues.put(DLoginCookieModel_Table.domain.getCursorKey(), model.getDomain());
    } else {
      contentValues.putNull(DLoginCookieModel_Table.domain.getCursorKey());
    }
    if (model.getValue() != null) {
      contentValues.put(DLoginCookieModel_Table.value.getCursorKey(), model.getValue());
    } else {
      contentValues.putNull(DLoginCookieModel_Table.value.getCursorKey());
    }
    if (model.getPath() != null) {
      contentValues.put(DLoginCookieModel_Table.path.getCursorKey(), model.getPath());
    } else {
      contentValues.putNull(DLoginCookieModel_Table.path.getCursorKey());
    }
    // The converter is only called for a non-null date; a null expires, or a null converter
    // result, ends up as NULL in the column.
    Long refexpires = null;
    if (model.getExpires() != null) {
      refexpires = global_typeConverterDateConverter.getDBValue(model.getExpires());
    }
    if (refexpires != null) {
      contentValues.put(DLoginCookieModel_Table.expires.getCursorKey(), refexpires);
    } else {
      contentValues.putNull(DLoginCookieModel_Table.expires.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, DLoginCookieModel model) {
    // Inserts and updates share one binding, so all five columns, the key columns included, are
    // written in both cases.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DLoginCookieModel model,
      int start) {
    // Positions are 1-based and offset by start: with start 0, name binds to 1, domain to 2, value
    // to 3, path to 4 and expires to 5. This matches the column order in the INSERT queries below,
    // and reordering either side would store values in the wrong columns.
    if (model.getName() != null) {
      statement.bindString(start + 1, model.getName());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getDomain() != null) {
      statement.bindString(start + 2, model.getDomain());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getValue() != null) {
      statement.bindString(start + 3, model.getValue());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getPath() != null) {
      statement.bindString(start + 4, model.getPath());
    } else {
      statement.bindNull(start + 4);
    }
    Long refexpires = null;
    if (model.getExpires() != null) {
      refexpires = global_typeConverterDateConverter.getDBValue(model.getExpires());
    }
    if (refexpires != null) {
      statement.bindLong(start + 5, refexpires);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DLoginCookieModel model) {
    // Binding from offset 0 fills exactly the five placeholders of the compiled insert.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LoginCookie`(`name`,`domain`,`value`,`path`,`expires`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LoginCookie`(`name`,`domain`,`value`,`path`,`expires`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because name and domain form the primary key, this replaces a stored cookie with the same
    // name and domain instead of failing on the conflict.
    return "INSERT OR REPLACE INTO `LoginCookie`(`name`,`domain`,`value`,`path`,`expires`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key lets two cookies share a name as long as their domains differ.
    return "CREATE TABLE IF NOT EXISTS `LoginCookie`(`name` TEXT,`domain` TEXT,`value` TEXT,`path` TEXT,`expires` INTEGER, PRIMARY KEY(`name`,`domain`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DLoginCookieModel model) {
    // Columns are looked up by name, so their order in the cursor does not matter. A column
    // missing from the cursor (index -1) or holding NULL sets the field to null, which overwrites
    // any earlier value on a reused model.
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_domain = cursor.getColumnIndex("domain");
    if (index_domain != -1 && !cursor.isNull(index_domain)) {
      model.setDomain(cursor.getString(index_domain));
    } else {
      model.setDomain(null);
    }
    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1 && !cursor.isNull(index_value)) {
      model.setValue(cursor.getString(index_value));
    } else {
      model.setValue(null);
    }
    int index_path = cursor.getColumnIndex("path");
    if (index_path != -1 && !cursor.isNull(index_path)) {
      model.setPath(cursor.getString(index_path));
    } else {
      model.setPath(null);
    }
    int index_expires = cursor.getColumnIndex("expires");
    if (index_expires != -1 && !cursor.isNull(index_expires)) {
      // The stored long goes back through the same converter used on write, reversing that
      // conversion.
      model.setExpires(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_expires)));
    } else {
      model.setExpires(null);
    }
  }

  @Override
  public final boolean exists(DLoginCookieModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the model's name and domain; any count above zero means the row
    // exists.
    return new Select(Method.count()).from(DLoginCookieModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DLoginCookieModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Both key conditions are ANDed, so a match needs the same name and the same domain.
    clause.and(DLoginCookieModel_Table.name.eq(model.getName()));
    clause.and(DLoginCookieModel_Table.domain.eq(model.getDomain()));
    return clause;
  }

  @Override
  public final DLoginCookieModel newInstance() {
    return new DLoginCookieModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return DLoginCookieModel_Table.getProperty(columnName);
  }
}
