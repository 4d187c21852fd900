/*
 * Maps DUserModel records to and from rows of the `User` table through DBFlow's ModelContainer,
 * where a model's values are read and written by column key instead of through fields. Writes go
 * either into ContentValues (bindToInsertValues, which bindToContentValues reuses) or into a
 * compiled DatabaseStatement by position (bindToInsertStatement, which bindToStatement calls with
 * an offset of 0). Reads go from a Cursor into a container (loadFromCursor), and from a container
 * into a new DUserModel (toModel). The JSON and Date converters fetched in the constructor are
 * used in both directions, so JSONObject is stored as a String column and Date as a Long column.
 * Row identity for exists, the primary condition and foreign keys rests on userId alone.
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
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Adapter for containers that hold DUserModel values. Every method addresses columns by the same
 * 27 string keys that the constructor registers in columnMap, so renaming a key in one method
 * means renaming it in all of them.
 */
public class DUserModel_Container extends ModelContainerAdapter<DUserModel> {
  /**
   * Converter for extraData in both directions: the write paths call getDBValue to get the String
   * stored in the column, and the read paths call getModelValue to rebuild the JSONObject.
   */
  private final JSONObjectConverter global_typeConverterJSONObjectConverter;

  /**
   * One converter serves both date columns, lastUpdatedDate and lastUpdatedDateOnServer. Writes
   * turn a Date into a Long, and reads turn the cursor's long back into a Date.
   */
  private final DateConverter global_typeConverterDateConverter;

  /**
   * Registers the Java type of each of the 27 columns under its key, then fetches the two type
   * converters from the holder. The casts require the holder to return a JSONObjectConverter for
   * JSONObject and a DateConverter for Date; any other converter registered for those classes
   * makes this constructor throw ClassCastException.
   */
  public DUserModel_Container(DatabaseHolder holder) {
    columnMap.put("userId", String.class);
    columnMap.put("loginId", String.class);
    columnMap.put("orgId", String.class);
    columnMap.put("avatar", String.class);
    columnMap.put("name", String.class);
    columnMap.put("telephone", String.class);
    columnMap.put("mobile", String.class);
    columnMap.put("email", String.class);
    columnMap.put("isEnable", boolean.class);
    columnMap.put("orderNo", int.class);
    columnMap.put("keyword", String.class);
    // extraData and the two Date columns are registered with their model types. The bind methods
    // store them as the String and Long that the converters produce.
    columnMap.put("extraData", JSONObject.class);
    columnMap.put("lastUpdatedDate", Date.class);
    columnMap.put("eCode", String.class);
    columnMap.put("isFriend", boolean.class);
    columnMap.put("secretLevel", int.class);
    columnMap.put("namePinYin", String.class);
    columnMap.put("eName", String.class);
    columnMap.put("postDescription", String.class);
    columnMap.put("type", int.class);
    columnMap.put("lastUpdatedDateOnServer", Date.class);
    columnMap.put("isHidden", boolean.class);
    columnMap.put("isMarked", boolean.class);
    columnMap.put("identityNum", String.class);
    columnMap.put("deputyOrgs", String.class);
    columnMap.put("workStatus", String.class);
    columnMap.put("isVisible", boolean.class);
    global_typeConverterJSONObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DUserModel> getModelClass() {
    return DUserModel.class;
  }

  @Override
  public final String getTableName() {
    // The name comes back already wrapped in backticks, so it can be placed in SQL directly as a
    // quoted identifier.
    return "`User`";
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ModelContainer<DUserModel, ?> model) {
    {
      String tempStringValue = (String) model.getStringValue("userId");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.userId.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.userId.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("loginId");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.loginId.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.loginId.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("orgId");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.orgId.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.orgId.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("avatar");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.avatar.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.avatar.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("name");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.name.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.name.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("telephone");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.telephone.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.telephone.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("mobile");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.mobile.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.mobile.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("email");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.email.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.email.getCursorKey());
      }
    }
    // isEnable and orderNo go in without the null test that the String columns around them use.
    values.put(DUserModel_Table.isEnable.getCursorKey(), model.getBoolValue("isEnable"));
    values.put(DUserModel_Table.orderNo.getCursorKey(), model.getIntValue("orderNo"));
    {
      String tempStringValue = (String) model.getStringValue("keyword");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.keyword.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.keyword.getCursorKey());
      }
    }
    {
      // The converter runs before the null test, so whatever model.getValue returns is passed to
      // getDBValue; only the converter's String result is checked for null.
      String tempStringValue = (String) (global_typeConverterJSONObjectConverter).getDBValue((JSONObject) model.getValue("extraData"));
      if (tempStringValue != null) {
        values.put(DUserModel_Table.extraData.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.extraData.getCursorKey());
      }
    }
    {
      // Only the converter's result is tested. When it is null, the column gets 0 rather than
      // NULL, unlike the String columns above, so a row written by this method never holds NULL
      // for lastUpdatedDate.
      Long tempStringValue = (Long) (global_typeConverterDateConverter).getDBValue((Date) model.getValue("lastUpdatedDate"));
      if (tempStringValue != null) {
        values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), tempStringValue);
      } else {
        values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), 0);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("eCode");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.eCode.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.eCode.getCursorKey());
      }
    }
    values.put(DUserModel_Table.isFriend.getCursorKey(), model.getBoolValue("isFriend"));
    values.put(DUserModel_Table.secretLevel.getCursorKey(), model.getIntValue("secretLevel"));
    {
      String tempStringValue = (String) model.getStringValue("namePinYin");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.namePinYin.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.namePinYin.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("eName");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.eName.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.eName.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("postDescription");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.postDescription.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.postDescription.getCursorKey());
      }
    }
    values.put(DUserModel_Table.type.getCursorKey(), model.getIntValue("type"));
    {
      // Same 0 fallback as lastUpdatedDate, here applied to lastUpdatedDateOnServer.
      Long tempStringValue = (Long) (global_typeConverterDateConverter).getDBValue((Date) model.getValue("lastUpdatedDateOnServer"));
      if (tempStringValue != null) {
        values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), tempStringValue);
      } else {
        values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), 0);
      }
    }
    values.put(DUserModel_Table.isHidden.getCursorKey(), model.getBoolValue("isHidden"));
    values.put(DUserModel_Table.isMarked.getCursorKey(), model.getBoolValue("isMarked"));
    {
      String tempStringValue = (String) model.getStringValue("identityNum");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.identityNum.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.identityNum.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("deputyOrgs");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.deputyOrgs.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.deputyOrgs.getCursorKey());
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("workStatus");
      if (tempStringValue != null) {
        values.put(DUserModel_Table.workStatus.getCursorKey(), tempStringValue);
      } else {
        values.putNull(DUserModel_Table.workStatus.getCursorKey());
      }
    }
    values.put(DUserModel_Table.isVisible.getCursorKey(), model.getBoolValue("isVisible"));
  }

  /**
   * Update values are the same as insert values, userId included, so every column is written again
   * rather than only the ones that changed.
   */
  @Override
  public final void bindToContentValues(ContentValues values, ModelContainer<DUserModel, ?> model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds all 27 columns to positional parameters start+1 through start+27, in the order the
   * constructor registered them in columnMap. The offset lets a statement that has other
   * parameters first place these after them; for example, with start 3, userId binds to 4 and
   * isVisible to 30. Null strings and a null extraData result bind NULL, null date results bind 0,
   * and each boolean binds as 1 or 0.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<DUserModel, ?> model, int start) {
    {
      String tempStringValue = (String) model.getStringValue("userId");
      if (tempStringValue != null) {
        statement.bindString(1 + start, tempStringValue);
      } else {
        statement.bindNull(1 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("loginId");
      if (tempStringValue != null) {
        statement.bindString(2 + start, tempStringValue);
      } else {
        statement.bindNull(2 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("orgId");
      if (tempStringValue != null) {
        statement.bindString(3 + start, tempStringValue);
      } else {
        statement.bindNull(3 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("avatar");
      if (tempStringValue != null) {
        statement.bindString(4 + start, tempStringValue);
      } else {
        statement.bindNull(4 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("name");
      if (tempStringValue != null) {
        statement.bindString(5 + start, tempStringValue);
      } else {
        statement.bindNull(5 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("telephone");
      if (tempStringValue != null) {
        statement.bindString(6 + start, tempStringValue);
      } else {
        statement.bindNull(6 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("mobile");
      if (tempStringValue != null) {
        statement.bindString(7 + start, tempStringValue);
      } else {
        statement.bindNull(7 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("email");
      if (tempStringValue != null) {
        statement.bindString(8 + start, tempStringValue);
      } else {
        statement.bindNull(8 + start);
      }
    }
    // Booleans go in as 1L or 0L, and loadFromCursor reads them back with cursor.getInt.
    statement.bindLong(9 + start, (model.getBoolValue("isEnable") ? 1L : 0L));
    statement.bindLong(10 + start, (long) model.getIntValue("orderNo"));
    {
      String tempStringValue = (String) model.getStringValue("keyword");
      if (tempStringValue != null) {
        statement.bindString(11 + start, tempStringValue);
      } else {
        statement.bindNull(11 + start);
      }
    }
    {
      String tempStringValue = (String) (global_typeConverterJSONObjectConverter).getDBValue((JSONObject) model.getValue("extraData"));
      if (tempStringValue != null) {
        statement.bindString(12 + start, tempStringValue);
      } else {
        statement.bindNull(12 + start);
      }
    }
    {
      // Mirrors the ContentValues path: a null converter result binds 0 here too, so both write
      // paths store the same value for a date without a value.
      Long tempStringValue = (Long) (global_typeConverterDateConverter).getDBValue((Date) model.getValue("lastUpdatedDate"));
      if (tempStringValue != null) {
        statement.bindLong(13 + start, tempStringValue);
      } else {
        statement.bindLong(13 + start, 0);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("eCode");
      if (tempStringValue != null) {
        statement.bindString(14 + start, tempStringValue);
      } else {
        statement.bindNull(14 + start);
      }
    }
    statement.bindLong(15 + start, (model.getBoolValue("isFriend") ? 1L : 0L));
    statement.bindLong(16 + start, (long) model.getIntValue("secretLevel"));
    {
      String tempStringValue = (String) model.getStringValue("namePinYin");
      if (tempStringValue != null) {
        statement.bindString(17 + start, tempStringValue);
      } else {
        statement.bindNull(17 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("eName");
      if (tempStringValue != null) {
        statement.bindString(18 + start, tempStringValue);
      } else {
        statement.bindNull(18 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("postDescription");
      if (tempStringValue != null) {
        statement.bindString(19 + start, tempStringValue);
      } else {
        statement.bindNull(19 + start);
      }
    }
    statement.bindLong(20 + start, (long) model.getIntValue("type"));
    {
      Long tempStringValue = (Long) (global_typeConverterDateConverter).getDBValue((Date) model.getValue("lastUpdatedDateOnServer"));
      if (tempStringValue != null) {
        statement.bindLong(21 + start, tempStringValue);
      } else {
        statement.bindLong(21 + start, 0);
      }
    }
    statement.bindLong(22 + start, (model.getBoolValue("isHidden") ? 1L : 0L));
    statement.bindLong(23 + start, (model.getBoolValue("isMarked") ? 1L : 0L));
    {
      String tempStringValue = (String) model.getStringValue("identityNum");
      if (tempStringValue != null) {
        statement.bindString(24 + start, tempStringValue);
      } else {
        statement.bindNull(24 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("deputyOrgs");
      if (tempStringValue != null) {
        statement.bindString(25 + start, tempStringValue);
      } else {
        statement.bindNull(25 + start);
      }
    }
    {
      String tempStringValue = (String) model.getStringValue("workStatus");
      if (tempStringValue != null) {
        statement.bindString(26 + start, tempStringValue);
      } else {
        statement.bindNull(26 + start);
      }
    }
    // This is the last parameter, start+27. A statement compiled with a different column count or
    // order would shift every value into the wrong column.
    statement.bindLong(27 + start, (model.getBoolValue("isVisible") ? 1L : 0L));
  }

  /**
   * Uses offset 0, so the parameters run from 1 through 27, with userId first.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<DUserModel, ?> model) {
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * Counts rows of DUserModel whose userId equals the container's userId and returns true when the
   * count is above zero. The wrapper is passed to count, so the query runs on the caller's
   * database handle.
   */
  @Override
  public final boolean exists(ModelContainer<DUserModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DUserModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  /**
   * Builds the WHERE clause that identifies a row: one equality on userId, read from the container
   * by key. exists uses this clause, so two containers with the same userId count as the same row.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DUserModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    // The userId value is cast from getStringValue and passed to eq as it is. The clause holds
    // exactly one condition.
    clause.and(DUserModel_Table.userId.eq((String) modelContainer.getStringValue("userId")));
    return clause;
  }

  /**
   * Copies each value from the container into a new DUserModel through its setters. extraData is
   * converted from its stored String, and the two dates from their stored Long, using the
   * converters fetched in the constructor.
   */
  @Override
  public final DUserModel toModel(ModelContainer<DUserModel, ?> container) {
    DUserModel model = new DUserModel();
    model.setUserId((String) container.getStringValue("userId"));
    model.setLoginId((String) container.getStringValue("loginId"));
    model.setOrgId((String) container.getStringValue("orgId"));
    model.setAvatar((String) container.getStringValue("avatar"));
    model.setName((String) container.getStringValue("name"));
    model.setTelephone((String) container.getStringValue("telephone"));
    model.setMobile((String) container.getStringValue("mobile"));
    model.setEmail((String) container.getStringValue("email"));
    // Booleans are read through getBoolValue, even though loadFromCursor puts them as the int from
    // cursor.getInt.
    model.setEnable((boolean) container.getBoolValue("isEnable"));
    model.setOrderNo((int) container.getIntValue("orderNo"));
    model.setKeyword((String) container.getStringValue("keyword"));
    // The JSON value is fetched with getStringValue, its stored text form, and only then parsed
    // into a JSONObject. This matches the String that the bind methods write for this column.
    model.setExtraData((JSONObject) global_typeConverterJSONObjectConverter.getModelValue((String) container.getStringValue("extraData")));
    // Dates are read as their time in milliseconds and converted here; a missing date gives the
    // epoch, the 0 that the bind methods store for it.
    model.setLastUpdatedDate((Date) global_typeConverterDateConverter.getModelValue((Long) container.getLongValue("lastUpdatedDate")));
    model.setECode((String) container.getStringValue("eCode"));
    model.setFriend((boolean) container.getBoolValue("isFriend"));
    model.setSecretLevel((int) container.getIntValue("secretLevel"));
    model.setNamePinYin((String) container.getStringValue("namePinYin"));
    model.setEName((String) container.getStringValue("eName"));
    model.setPostDescription((String) container.getStringValue("postDescription"));
    model.setType((int) container.getIntValue("type"));
    model.setLastUpdatedDateOnServer((Date) global_typeConverterDateConverter.getModelValue((Long) container.getLongValue("lastUpdatedDateOnServer")));
    model.setHidden((boolean) container.getBoolValue("isHidden"));
    model.setMarked((boolean) container.getBoolValue("isMarked"));
    model.setIdentityNum((String) container.getStringValue("identityNum"));
    model.setDeputyOrgs((String) container.getStringValue("deputyOrgs"));
    model.setWorkStatus((String) container.getStringValue("workStatus"));
    model.setVisible((boolean) container.getBoolValue("isVisible"));
    return model;
  }

  /**
   * For each of the 27 columns, looks up the column's index by name and puts the cursor value
   * under the same key, converting extraData and the two dates on the way. When the cursor lacks
   * the column (index -1) or the value is SQL NULL, putDefault is called instead, so a partial
   * projection still fills every key. For example, a cursor that selects only userId and name
   * causes 25 putDefault calls.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, ModelContainer<DUserModel, ?> model) {
    {
      int index = cursor.getColumnIndex("userId");
      // The -1 test comes first, so isNull is never called with the index of a column the cursor
      // does not have.
      if (index != -1 && !cursor.isNull(index)) {
        model.put("userId", cursor.getString(index));
      } else {
        model.putDefault("userId");
      }
    }
    {
      int index = cursor.getColumnIndex("loginId");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("loginId", cursor.getString(index));
      } else {
        model.putDefault("loginId");
      }
    }
    {
      int index = cursor.getColumnIndex("orgId");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("orgId", cursor.getString(index));
      } else {
        model.putDefault("orgId");
      }
    }
    {
      int index = cursor.getColumnIndex("avatar");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("avatar", cursor.getString(index));
      } else {
        model.putDefault("avatar");
      }
    }
    {
      int index = cursor.getColumnIndex("name");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("name", cursor.getString(index));
      } else {
        model.putDefault("name");
      }
    }
    {
      int index = cursor.getColumnIndex("telephone");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("telephone", cursor.getString(index));
      } else {
        model.putDefault("telephone");
      }
    }
    {
      int index = cursor.getColumnIndex("mobile");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("mobile", cursor.getString(index));
      } else {
        model.putDefault("mobile");
      }
    }
    {
      int index = cursor.getColumnIndex("email");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("email", cursor.getString(index));
      } else {
        model.putDefault("email");
      }
    }
    {
      int index = cursor.getColumnIndex("isEnable");
      if (index != -1 && !cursor.isNull(index)) {
        // The boolean is put as the raw int from the column, 1 or 0 as the bind methods wrote it;
        // it is not turned into a boolean here.
        model.put("isEnable", cursor.getInt(index));
      } else {
        model.putDefault("isEnable");
      }
    }
    {
      int index = cursor.getColumnIndex("orderNo");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("orderNo", cursor.getInt(index));
      } else {
        model.putDefault("orderNo");
      }
    }
    {
      int index = cursor.getColumnIndex("keyword");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("keyword", cursor.getString(index));
      } else {
        model.putDefault("keyword");
      }
    }
    {
      int index = cursor.getColumnIndex("extraData");
      if (index != -1 && !cursor.isNull(index)) {
        // Only non-null text reaches the converter; a NULL extraData column goes to putDefault
        // instead.
        model.put("extraData", global_typeConverterJSONObjectConverter.getModelValue(cursor.getString(index)));
      } else {
        model.putDefault("extraData");
      }
    }
    {
      int index = cursor.getColumnIndex("lastUpdatedDate");
      if (index != -1 && !cursor.isNull(index)) {
        // The stored long is turned back into a Date here. Both bind paths store 0 rather than
        // NULL for a date, so the NULL branch below can only be reached for rows that were written
        // some other way.
        model.put("lastUpdatedDate", global_typeConverterDateConverter.getModelValue(cursor.getLong(index)));
      } else {
        model.putDefault("lastUpdatedDate");
      }
    }
    {
      int index = cursor.getColumnIndex("eCode");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("eCode", cursor.getString(index));
      } else {
        model.putDefault("eCode");
      }
    }
    {
      int index = cursor.getColumnIndex("isFriend");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("isFriend", cursor.getInt(index));
      } else {
        model.putDefault("isFriend");
      }
    }
    {
      int index = cursor.getColumnIndex("secretLevel");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("secretLevel", cursor.getInt(index));
      } else {
        model.putDefault("secretLevel");
      }
    }
    {
      int index = cursor.getColumnIndex("namePinYin");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("namePinYin", cursor.getString(index));
      } else {
        model.putDefault("namePinYin");
      }
    }
    {
      int index = cursor.getColumnIndex("eName");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("eName", cursor.getString(index));
      } else {
        model.putDefault("eName");
      }
    }
    {
      int index = cursor.getColumnIndex("postDescription");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("postDescription", cursor.getString(index));
      } else {
        model.putDefault("postDescription");
      }
    }
    {
      int index = cursor.getColumnIndex("type");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("type", cursor.getInt(index));
      } else {
        model.putDefault("type");
      }
    }
    {
      int index = cursor.getColumnIndex("lastUpdatedDateOnServer");
      if (index != -1 && !cursor.isNull(index)) {
        // Same conversion as lastUpdatedDate, here for lastUpdatedDateOnServer.
        model.put("lastUpdatedDateOnServer", global_typeConverterDateConverter.getModelValue(cursor.getLong(index)));
      } else {
        model.putDefault("lastUpdatedDateOnServer");
      }
    }
    {
      int index = cursor.getColumnIndex("isHidden");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("isHidden", cursor.getInt(index));
      } else {
        model.putDefault("isHidden");
      }
    }
    {
      int index = cursor.getColumnIndex("isMarked");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("isMarked", cursor.getInt(index));
      } else {
        model.putDefault("isMarked");
      }
    }
    {
      int index = cursor.getColumnIndex("identityNum");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("identityNum", cursor.getString(index));
      } else {
        model.putDefault("identityNum");
      }
    }
    {
      int index = cursor.getColumnIndex("deputyOrgs");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("deputyOrgs", cursor.getString(index));
      } else {
        model.putDefault("deputyOrgs");
      }
    }
    {
      int index = cursor.getColumnIndex("workStatus");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("workStatus", cursor.getString(index));
      } else {
        model.putDefault("workStatus");
      }
    }
    {
      int index = cursor.getColumnIndex("isVisible");
      if (index != -1 && !cursor.isNull(index)) {
        model.put("isVisible", cursor.getInt(index));
      } else {
        model.putDefault("isVisible");
      }
    }
  }

  /**
   * Builds a foreign-key reference to the model that holds only userId, the same single key that
   * getPrimaryConditionClause uses. No other column is copied into it.
   */
  @Override
  public final ForeignKeyContainer<DUserModel> toForeignKeyContainer(DUserModel model) {
    ForeignKeyContainer<DUserModel> foreignKeyContainer = new ForeignKeyContainer<DUserModel>(DUserModel.class);
    // userId is read straight from the model's getter, not from a container, so whatever that
    // getter returns, null included, is what the reference carries.
    foreignKeyContainer.put(DUserModel_Table.userId, model.getUserId());
    return foreignKeyContainer;
  }
}
