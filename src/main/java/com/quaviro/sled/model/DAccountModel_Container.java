/*
 * Maps rows of the NewAccount table to and from a string-keyed container of account fields, and
 * turns such a container into a DAccountModel. The constructor registers 28 field keys with their
 * Java types in columnMap and fetches the Date and JSONArray converters from the database holder;
 * every bind, load and toModel path uses those two converters for the date and menu fields. Writes
 * go through bindToInsertValues (ContentValues) or bindToInsertStatement (positional statement),
 * and bindToContentValues and bindToStatement simply delegate to them. Reads fill the container
 * from a cursor in loadFromCursor, after which toModel copies the container into a new model. Row
 * identity rests on accountId alone, shared by getPrimaryConditionClause, exists and
 * toForeignKeyContainer.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONArrayConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONArray;

/**
 * Field keys are plain strings repeated in every method, so renaming or adding a field means
 * changing the same key in the constructor, in both bind methods, in loadFromCursor and in
 * toModel, keeping them in the same order.
 */
public class DAccountModel_Container extends ModelContainerAdapter<DAccountModel> {

    /**
     * Turns the createdDate and lastUpdatedDate values into the Long written to the table and
     * turns a stored long back into a Date when loading; it is set once in the constructor and
     * shared by all methods.
     */
    private final DateConverter dateConverter;

    /**
     * Turns the menu JSONArray into the String written to the menu column, and parses that String
     * back into a JSONArray on load and in toModel.
     */
    private final JSONArrayConverter jsonArrayConverter;

    /**
     * The order of the columnMap entries below is the same order the bind methods use, so the
     * first key, accountId, is statement position start + 1 and the last, isAllowReply, is start +
     * 28.
     */
    public DAccountModel_Container(
            DatabaseHolder holder
    ) {
        columnMap.put("accountId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("code", String.class);
        columnMap.put("icon", String.class);
        columnMap.put("isEnabled", boolean.class);
        columnMap.put("description", String.class);
        columnMap.put("createdBy", String.class);
        columnMap.put("createdDate", Date.class);
        columnMap.put("lastUpdatedBy", String.class);
        columnMap.put("lastUpdatedDate", Date.class);
        columnMap.put("isNotifycation", boolean.class);
        columnMap.put("invokeType", int.class);
        columnMap.put("menu", JSONArray.class);
        columnMap.put("isFollow", boolean.class);
        columnMap.put("namePinYin", String.class);
        columnMap.put("namePY", String.class);
        columnMap.put("isSystem", boolean.class);
        columnMap.put("isTerminalShow", boolean.class);
        columnMap.put("msgReceiveType", int.class);
        columnMap.put("defaultReceiveScope", int.class);
        columnMap.put("isForceReceive", boolean.class);
        columnMap.put("grade", int.class);
        columnMap.put("actionParams", String.class);
        columnMap.put("isDeleted", boolean.class);
        columnMap.put("isSticky", boolean.class);
        columnMap.put("isConfineFans", boolean.class);
        columnMap.put("eCode", String.class);
        columnMap.put("isAllowReply", boolean.class);
        // Both converters are looked up by the Java type they handle and cast to the concrete
        // converter class; if the holder hands back a converter of another class, the cast fails
        // here at construction rather than on first use.
        dateConverter= (DateConverter) holder.getTypeConverterForClass(Date.class);
        jsonArrayConverter= (JSONArrayConverter) holder.getTypeConverterForClass(JSONArray.class);
    }

    @Override
    public final Class<DAccountModel> getModelClass() {
        // Ties this adapter to DAccountModel, the class that toModel instantiates and that exists
        // queries.
        return DAccountModel.class;
    }

    @Override
    public final String getTableName() {
        // The name is wrapped in backticks so it is quoted as an SQL identifier wherever it is
        // dropped into a statement.
        return "`NewAccount`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<DAccountModel, ?> data) {
        // Each String field is written with put when present and putNull otherwise, so every
        // column key ends up in the ContentValues, and a missing value is written as an explicit
        // NULL rather than being omitted. Column keys come from DAccountModel_Table, while
        // container keys are the literal names from columnMap.
        String accountId =data.getStringValue("accountId");
        if (accountId != null) {
            values.put(DAccountModel_Table.accountId.getCursorKey(), accountId);
        } else {
            values.putNull(DAccountModel_Table.accountId.getCursorKey());
        }
        String name =data.getStringValue("name");
        if (name != null) {
            values.put(DAccountModel_Table.name.getCursorKey(), name);
        } else {
            values.putNull(DAccountModel_Table.name.getCursorKey());
        }
        String code =data.getStringValue("code");
        if (code != null) {
            values.put(DAccountModel_Table.code.getCursorKey(), code);
        } else {
            values.putNull(DAccountModel_Table.code.getCursorKey());
        }
        String icon =data.getStringValue("icon");
        if (icon != null) {
            values.put(DAccountModel_Table.icon.getCursorKey(), icon);
        } else {
            values.putNull(DAccountModel_Table.icon.getCursorKey());
        }
        // Boolean and int fields are written without a null check, so these columns always receive
        // a value; booleans go in as Boolean objects, ints as plain numbers.
        values.put(DAccountModel_Table.isEnabled.getCursorKey(), Boolean.valueOf(data.getBoolValue("isEnabled")));
        String description =data.getStringValue("description");
        if (description != null) {
            values.put(DAccountModel_Table.description.getCursorKey(), description);
        } else {
            values.putNull(DAccountModel_Table.description.getCursorKey());
        }
        String createdBy =data.getStringValue("createdBy");
        if (createdBy != null) {
            values.put(DAccountModel_Table.createdBy.getCursorKey(), createdBy);
        } else {
            values.putNull(DAccountModel_Table.createdBy.getCursorKey());
        }
        // The date is converted before the null check: a Date 1000 ms after the epoch becomes
        // 1000L and is stored as a number, while a null result from the converter leads to
        // putNull.
        Long createdDate = dateConverter.getDBValue((Date)data.getValue("createdDate"));
        if (createdDate != null) {
            values.put(DAccountModel_Table.createdDate.getCursorKey(), createdDate);
        } else {
            values.putNull(DAccountModel_Table.createdDate.getCursorKey());
        }
        String lastUpdatedBy =data.getStringValue("lastUpdatedBy");
        if (lastUpdatedBy != null) {
            values.put(DAccountModel_Table.lastUpdatedBy.getCursorKey(), lastUpdatedBy);
        } else {
            values.putNull(DAccountModel_Table.lastUpdatedBy.getCursorKey());
        }
        Long lastUpdatedDate = dateConverter.getDBValue((Date)data.getValue("lastUpdatedDate"));
        if (lastUpdatedDate != null) {
            values.put(DAccountModel_Table.lastUpdatedDate.getCursorKey(), lastUpdatedDate);
        } else {
            values.putNull(DAccountModel_Table.lastUpdatedDate.getCursorKey());
        }
        values.put(DAccountModel_Table.isNotifycation.getCursorKey(), Boolean.valueOf(data.getBoolValue("isNotifycation")));
        values.put(DAccountModel_Table.invokeType.getCursorKey(), data.getIntValue("invokeType"));
        // The menu array is stored as the String the converter produces; if that String is null
        // the column is set to NULL.
        String menu = jsonArrayConverter.getDBValue((JSONArray)data.getValue("menu"));
        if (menu != null) {
            values.put(DAccountModel_Table.menu.getCursorKey(), menu);
        } else {
            values.putNull(DAccountModel_Table.menu.getCursorKey());
        }
        values.put(DAccountModel_Table.isFollow.getCursorKey(), Boolean.valueOf(data.getBoolValue("isFollow")));
        String namePinYin =data.getStringValue("namePinYin");
        if (namePinYin != null) {
            values.put(DAccountModel_Table.namePinYin.getCursorKey(), namePinYin);
        } else {
            values.putNull(DAccountModel_Table.namePinYin.getCursorKey());
        }
        String namePY =data.getStringValue("namePY");
        if (namePY != null) {
            values.put(DAccountModel_Table.namePY.getCursorKey(), namePY);
        } else {
            values.putNull(DAccountModel_Table.namePY.getCursorKey());
        }
        values.put(DAccountModel_Table.isSystem.getCursorKey(), Boolean.valueOf(data.getBoolValue("isSystem")));
        values.put(DAccountModel_Table.isTerminalShow.getCursorKey(), Boolean.valueOf(data.getBoolValue("isTerminalShow")));
        values.put(DAccountModel_Table.msgReceiveType.getCursorKey(), data.getIntValue("msgReceiveType"));
        values.put(DAccountModel_Table.defaultReceiveScope.getCursorKey(), data.getIntValue("defaultReceiveScope"));
        values.put(DAccountModel_Table.isForceReceive.getCursorKey(), Boolean.valueOf(data.getBoolValue("isForceReceive")));
        values.put(DAccountModel_Table.grade.getCursorKey(), data.getIntValue("grade"));
        String actionParams =data.getStringValue("actionParams");
        if (actionParams != null) {
            values.put(DAccountModel_Table.actionParams.getCursorKey(), actionParams);
        } else {
            values.putNull(DAccountModel_Table.actionParams.getCursorKey());
        }
        values.put(DAccountModel_Table.isDeleted.getCursorKey(), Boolean.valueOf(data.getBoolValue("isDeleted")));
        values.put(DAccountModel_Table.isSticky.getCursorKey(), Boolean.valueOf(data.getBoolValue("isSticky")));
        values.put(DAccountModel_Table.isConfineFans.getCursorKey(), Boolean.valueOf(data.getBoolValue("isConfineFans")));
        String eCode =data.getStringValue("eCode");
        if (eCode != null) {
            values.put(DAccountModel_Table.eCode.getCursorKey(), eCode);
        } else {
            values.putNull(DAccountModel_Table.eCode.getCursorKey());
        }
        values.put(DAccountModel_Table.isAllowReply.getCursorKey(), Boolean.valueOf(data.getBoolValue("isAllowReply")));
    }

    /**
     * Update values are built exactly like insert values, so an update also writes accountId and
     * every other column, not only the ones that changed.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<DAccountModel, ?> data) {
        bindToInsertValues(values, data);
    }

    /**
     * Binds the 28 fields in columnMap order at positions start + 1 through start + 28; these must
     * match the column order of the statement being bound, so moving one binding shifts every
     * later value into the wrong column. With start 0, accountId goes to position 1 and
     * isAllowReply to 28; with start 2 they go to 3 and 30.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, ModelContainer<DAccountModel, ?> data, int start) {
        // Null strings are bound with bindNull, because a statement position must be given NULL
        // explicitly to store SQL NULL.
        String accountId =data.getStringValue("accountId");
        if (accountId != null) {
            sqLiteStatement.bindString(start + 1, accountId);
        } else {
            sqLiteStatement.bindNull(start + 1);
        }
        String name =data.getStringValue("name");
        if (name != null) {
            sqLiteStatement.bindString(start + 2, name);
        } else {
            sqLiteStatement.bindNull(start + 2);
        }
        String code =data.getStringValue("code");
        if (code != null) {
            sqLiteStatement.bindString(start + 3, code);
        } else {
            sqLiteStatement.bindNull(start + 3);
        }
        String icon =data.getStringValue("icon");
        if (icon != null) {
            sqLiteStatement.bindString(start + 4, icon);
        } else {
            sqLiteStatement.bindNull(start + 4);
        }
        // Statements have no boolean type, so each flag is bound as the long 1 for true or 0 for
        // false; loadFromCursor reads the same columns back with getInt.
        sqLiteStatement.bindLong(start + 5, (data.getBoolValue("isEnabled") ? 1 : 0));
        String description =data.getStringValue("description");
        if (description != null) {
            sqLiteStatement.bindString(start + 6, description);
        } else {
            sqLiteStatement.bindNull(start + 6);
        }
        String createdBy =data.getStringValue("createdBy");
        if (createdBy != null) {
            sqLiteStatement.bindString(start + 7, createdBy);
        } else {
            sqLiteStatement.bindNull(start + 7);
        }
        // Dates are bound as the converter's millisecond Long at position 8; a null result binds
        // NULL instead of a number.
        Long createdDate = dateConverter.getDBValue((Date)data.getValue("createdDate"));
        if (createdDate != null) {
            sqLiteStatement.bindLong(start + 8, createdDate);
        } else {
            sqLiteStatement.bindNull(start + 8);
        }
        String lastUpdatedBy =data.getStringValue("lastUpdatedBy");
        if (lastUpdatedBy != null) {
            sqLiteStatement.bindString(start + 9, lastUpdatedBy);
        } else {
            sqLiteStatement.bindNull(start + 9);
        }
        Long lastUpdatedDate = dateConverter.getDBValue((Date)data.getValue("lastUpdatedDate"));
        if (lastUpdatedDate != null) {
            sqLiteStatement.bindLong(start + 10, lastUpdatedDate);
        } else {
            sqLiteStatement.bindNull(start + 10);
        }
        sqLiteStatement.bindLong(start + 11, (data.getBoolValue("isNotifycation") ? 1 : 0));
        // Int fields widen to long for bindLong with no change in value, for example an invokeType
        // of 3 binds as 3L.
        sqLiteStatement.bindLong(start + 12, data.getIntValue("invokeType"));
        // The menu array is converted to its String form and bound at position 13 as text, or NULL
        // when the converted String is null.
        String menu = jsonArrayConverter.getDBValue((JSONArray)data.getValue("menu"));
        if (menu != null) {
            sqLiteStatement.bindString(start + 13, menu);
        } else {
            sqLiteStatement.bindNull(start + 13);
        }
        sqLiteStatement.bindLong(start + 14, (data.getBoolValue("isFollow") ? 1 : 0));
        String namePinYin =data.getStringValue("namePinYin");
        if (namePinYin != null) {
            sqLiteStatement.bindString(start + 15, namePinYin);
        } else {
            sqLiteStatement.bindNull(start + 15);
        }
        String namePY =data.getStringValue("namePY");
        if (namePY != null) {
            sqLiteStatement.bindString(start + 16, namePY);
        } else {
            sqLiteStatement.bindNull(start + 16);
        }
        sqLiteStatement.bindLong(start + 17, (data.getBoolValue("isSystem") ? 1 : 0));
        sqLiteStatement.bindLong(start + 18, (data.getBoolValue("isTerminalShow") ? 1 : 0));
        // msgReceiveType, defaultReceiveScope and grade sit at positions 19, 20 and 22,
        // interleaved with the isForceReceive flag at 21, following columnMap order.
        sqLiteStatement.bindLong(start + 19, data.getIntValue("msgReceiveType"));
        sqLiteStatement.bindLong(start + 20, data.getIntValue("defaultReceiveScope"));
        sqLiteStatement.bindLong(start + 21, (data.getBoolValue("isForceReceive") ? 1 : 0));
        sqLiteStatement.bindLong(start + 22, data.getIntValue("grade"));
        String actionParams =data.getStringValue("actionParams");
        if (actionParams != null) {
            sqLiteStatement.bindString(start + 23, actionParams);
        } else {
            sqLiteStatement.bindNull(start + 23);
        }
        sqLiteStatement.bindLong(start + 24, (data.getBoolValue("isDeleted") ? 1 : 0));
        sqLiteStatement.bindLong(start + 25, (data.getBoolValue("isSticky") ? 1 : 0));
        sqLiteStatement.bindLong(start + 26, (data.getBoolValue("isConfineFans") ? 1 : 0));
        String eCode =data.getStringValue("eCode");
        if (eCode != null) {
            sqLiteStatement.bindString(start + 27, eCode);
        } else {
            sqLiteStatement.bindNull(start + 27);
        }
        // isAllowReply takes the last position, start + 28; a new column added at the end of
        // columnMap would take start + 29.
        sqLiteStatement.bindLong(start + 28, (data.getBoolValue("isAllowReply") ? 1 : 0));
    }

    /**
     * Binds a statement whose first placeholder is this model's first column, by calling the
     * insert binder with an offset of 0.
     */
    @Override
    public final void bindToStatement(DatabaseStatement sqLiteStatement, ModelContainer<DAccountModel, ?> data) {
        bindToInsertStatement(sqLiteStatement, data, 0);
    }

    /**
     * Issues a COUNT query on DAccountModel filtered by the accountId clause, using the given
     * wrapper, and reports true when at least one row matches.
     */
    @Override
    public final boolean exists(ModelContainer<DAccountModel, ?> data, DatabaseWrapper wrapper) {
        return new Select(Method.count())
                .from(DAccountModel.class).where(getPrimaryConditionClause(data)).count(wrapper) > 0L;
    }

    /**
     * The identity clause uses only accountId, so exists, updates and deletes that rely on it
     * treat any two containers with the same accountId as the same row, whatever their other
     * fields hold.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DAccountModel, ?> data) {
        ConditionGroup clause = ConditionGroup.clause();
        // The clause compares against the container's current accountId string, so it has to be
        // set before this is called for the lookup to target the intended row.
        clause.and(DAccountModel_Table.accountId.eq(data.getStringValue("accountId")));
        return clause;
    }

    /**
     * Builds a new DAccountModel purely from the container's values, with no database access; each
     * key is copied into its setter.
     */
    @Override
    public final DAccountModel toModel(ModelContainer<DAccountModel, ?> data) {
        DAccountModel model = new DAccountModel();
        model.setAccountId(data.getStringValue("accountId"));
        model.setName(data.getStringValue("name"));
        model.setCode(data.getStringValue("code"));
        model.setIcon(data.getStringValue("icon"));
        // Boolean fields are read with getBoolValue, even though loadFromCursor stores them in the
        // container as the int taken from the cursor.
        model.setEnabled(data.getBoolValue("isEnabled"));
        model.setDescription(data.getStringValue("description"));
        model.setCreatedBy(data.getStringValue("createdBy"));
        // The container already holds a Date, converted from the stored long at load time, so it
        // is taken as is.
        model.setCreatedDate((Date) data.getValue("createdDate"));
        model.setLastUpdatedBy(data.getStringValue("lastUpdatedBy"));
        model.setLastUpdatedDate((Date) data.getValue("lastUpdatedDate"));
        model.setNotifycation(data.getBoolValue("isNotifycation"));
        model.setInvokeType(data.getIntValue("invokeType"));
        // The menu value is read as a String and parsed by the converter into the JSONArray the
        // model holds.
        model.setMenu(jsonArrayConverter.getModelValue(data.getStringValue("menu")));
        model.setFollow(data.getBoolValue("isFollow"));
        model.setNamePinYin(data.getStringValue("namePinYin"));
        model.setNamePY(data.getStringValue("namePY"));
        model.setSystem(data.getBoolValue("isSystem"));
        model.setTerminalShow(data.getBoolValue("isTerminalShow"));
        model.setMsgReceiveType(data.getIntValue("msgReceiveType"));
        model.setDefaultReceiveScope(data.getIntValue("defaultReceiveScope"));
        model.setForceReceive(data.getBoolValue("isForceReceive"));
        // grade and the other int fields come back through getIntValue, matching how they were
        // stored by loadFromCursor.
        model.setGrade(data.getIntValue("grade"));
        model.setActionParams(data.getStringValue("actionParams"));
        model.setDeleted(data.getBoolValue("isDeleted"));
        model.setSticky(data.getBoolValue("isSticky"));
        model.setConfineFans(data.getBoolValue("isConfineFans"));
        model.setECode(data.getStringValue("eCode"));
        model.setAllowReply(data.getBoolValue("isAllowReply"));
        return model;
    }

    /**
     * Each column is found by name, so the cursor may carry the columns in any order or only some
     * of them; a missing column (index -1) and an SQL NULL are handled alike by putDefault for
     * that key.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<DAccountModel, ?> data) {
        int index_accountId = cursor.getColumnIndex("accountId");
        if(index_accountId != -1 && !cursor.isNull(index_accountId)) {
            // String columns are stored in the container as the String the cursor returns.
            data.put("accountId", cursor.getString(index_accountId));
        } else {
            data.putDefault("accountId");
        }
        int index_name = cursor.getColumnIndex("name");
        if(index_name != -1 && !cursor.isNull(index_name)) {
            data.put("name", cursor.getString(index_name));
        } else {
            data.putDefault("name");
        }
        int index_code = cursor.getColumnIndex("code");
        if(index_code != -1 && !cursor.isNull(index_code)) {
            data.put("code", cursor.getString(index_code));
        } else {
            data.putDefault("code");
        }
        int index_icon = cursor.getColumnIndex("icon");
        if(index_icon != -1 && !cursor.isNull(index_icon)) {
            data.put("icon", cursor.getString(index_icon));
        } else {
            data.putDefault("icon");
        }
        int index_isEnabled = cursor.getColumnIndex("isEnabled");
        if(index_isEnabled != -1 && !cursor.isNull(index_isEnabled)) {
            // Boolean columns are read as int, so the container holds 1 or 0 for them rather than
            // a Boolean.
            data.put("isEnabled", cursor.getInt(index_isEnabled));
        } else {
            data.putDefault("isEnabled");
        }
        int index_description = cursor.getColumnIndex("description");
        if(index_description != -1 && !cursor.isNull(index_description)) {
            data.put("description", cursor.getString(index_description));
        } else {
            data.putDefault("description");
        }
        int index_createdBy = cursor.getColumnIndex("createdBy");
        if(index_createdBy != -1 && !cursor.isNull(index_createdBy)) {
            data.put("createdBy", cursor.getString(index_createdBy));
        } else {
            data.putDefault("createdBy");
        }
        int index_createdDate = cursor.getColumnIndex("createdDate");
        if(index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
            // The stored long is turned into a Date before it is put, so a stored 1000 becomes a
            // Date 1000 ms after the epoch.
            data.put("createdDate", dateConverter.getModelValue(cursor.getLong(index_createdDate)));
        } else {
            data.putDefault("createdDate");
        }
        int index_lastUpdatedBy = cursor.getColumnIndex("lastUpdatedBy");
        if(index_lastUpdatedBy != -1 && !cursor.isNull(index_lastUpdatedBy)) {
            data.put("lastUpdatedBy", cursor.getString(index_lastUpdatedBy));
        } else {
            data.putDefault("lastUpdatedBy");
        }
        int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
        if(index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
            // lastUpdatedDate gets the same long-to-Date conversion as createdDate, so both date
            // keys hold Date objects after loading.
            data.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate)));
        } else {
            data.putDefault("lastUpdatedDate");
        }
        int index_isNotifycation = cursor.getColumnIndex("isNotifycation");
        if(index_isNotifycation != -1 && !cursor.isNull(index_isNotifycation)) {
            data.put("isNotifycation", cursor.getInt(index_isNotifycation));
        } else {
            data.putDefault("isNotifycation");
        }
        int index_invokeType = cursor.getColumnIndex("invokeType");
        if(index_invokeType != -1 && !cursor.isNull(index_invokeType)) {
            // Int columns are stored in the container as read from the cursor, with no conversion.
            data.put("invokeType", cursor.getInt(index_invokeType));
        } else {
            data.putDefault("invokeType");
        }
        int index_menu = cursor.getColumnIndex("menu");
        if(index_menu != -1 && !cursor.isNull(index_menu)) {
            // The menu text is parsed into a JSONArray at load time, so the container holds the
            // array rather than the raw String.
            data.put("menu", jsonArrayConverter.getModelValue(cursor.getString(index_menu)));
        } else {
            data.putDefault("menu");
        }
        int index_isFollow = cursor.getColumnIndex("isFollow");
        if(index_isFollow != -1 && !cursor.isNull(index_isFollow)) {
            data.put("isFollow", cursor.getInt(index_isFollow));
        } else {
            data.putDefault("isFollow");
        }
        int index_namePinYin = cursor.getColumnIndex("namePinYin");
        if(index_namePinYin != -1 && !cursor.isNull(index_namePinYin)) {
            data.put("namePinYin", cursor.getString(index_namePinYin));
        } else {
            data.putDefault("namePinYin");
        }
        int index_namePY = cursor.getColumnIndex("namePY");
        if(index_namePY != -1 && !cursor.isNull(index_namePY)) {
            data.put("namePY", cursor.getString(index_namePY));
        } else {
            data.putDefault("namePY");
        }
        int index_isSystem = cursor.getColumnIndex("isSystem");
        if(index_isSystem != -1 && !cursor.isNull(index_isSystem)) {
            data.put("isSystem", cursor.getInt(index_isSystem));
        } else {
            data.putDefault("isSystem");
        }
        int index_isTerminalShow = cursor.getColumnIndex("isTerminalShow");
        if(index_isTerminalShow != -1 && !cursor.isNull(index_isTerminalShow)) {
            data.put("isTerminalShow", cursor.getInt(index_isTerminalShow));
        } else {
            data.putDefault("isTerminalShow");
        }
        int index_msgReceiveType = cursor.getColumnIndex("msgReceiveType");
        if(index_msgReceiveType != -1 && !cursor.isNull(index_msgReceiveType)) {
            data.put("msgReceiveType", cursor.getInt(index_msgReceiveType));
        } else {
            data.putDefault("msgReceiveType");
        }
        int index_defaultReceiveScope = cursor.getColumnIndex("defaultReceiveScope");
        if(index_defaultReceiveScope != -1 && !cursor.isNull(index_defaultReceiveScope)) {
            data.put("defaultReceiveScope", cursor.getInt(index_defaultReceiveScope));
        } else {
            data.putDefault("defaultReceiveScope");
        }
        int index_isForceReceive = cursor.getColumnIndex("isForceReceive");
        if(index_isForceReceive != -1 && !cursor.isNull(index_isForceReceive)) {
            data.put("isForceReceive", cursor.getInt(index_isForceReceive));
        } else {
            data.putDefault("isForceReceive");
        }
        int index_grade = cursor.getColumnIndex("grade");
        if(index_grade != -1 && !cursor.isNull(index_grade)) {
            data.put("grade", cursor.getInt(index_grade));
        } else {
            data.putDefault("grade");
        }
        int index_actionParams = cursor.getColumnIndex("actionParams");
        if(index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
            data.put("actionParams", cursor.getString(index_actionParams));
        } else {
            data.putDefault("actionParams");
        }
        int index_isDeleted = cursor.getColumnIndex("isDeleted");
        if(index_isDeleted != -1 && !cursor.isNull(index_isDeleted)) {
            data.put("isDeleted", cursor.getInt(index_isDeleted));
        } else {
            data.putDefault("isDeleted");
        }
        int index_isSticky = cursor.getColumnIndex("isSticky");
        if(index_isSticky != -1 && !cursor.isNull(index_isSticky)) {
            data.put("isSticky", cursor.getInt(index_isSticky));
        } else {
            data.putDefault("isSticky");
        }
        int index_isConfineFans = cursor.getColumnIndex("isConfineFans");
        if(index_isConfineFans != -1 && !cursor.isNull(index_isConfineFans)) {
            data.put("isConfineFans", cursor.getInt(index_isConfineFans));
        } else {
            data.putDefault("isConfineFans");
        }
        int index_eCode = cursor.getColumnIndex("eCode");
        if(index_eCode != -1 && !cursor.isNull(index_eCode)) {
            data.put("eCode", cursor.getString(index_eCode));
        } else {
            data.putDefault("eCode");
        }
        int index_isAllowReply = cursor.getColumnIndex("isAllowReply");
        if(index_isAllowReply != -1 && !cursor.isNull(index_isAllowReply)) {
            // isAllowReply is the last key loaded; every one of the 28 keys registered in the
            // constructor is handled once above.
            data.put("isAllowReply", cursor.getInt(index_isAllowReply));
        } else {
            data.putDefault("isAllowReply");
        }
    }

    /**
     * Builds a reference holding only accountId, the single key column of the identity clause, so
     * the reference points at this row without copying any other field.
     */
    @Override
    public final ForeignKeyContainer<DAccountModel> toForeignKeyContainer(
            DAccountModel model) {
        ForeignKeyContainer<DAccountModel> foreignKeyContainer =
                new ForeignKeyContainer<DAccountModel>(DAccountModel.class);
        // The key is read from the model's getter rather than from a container, so the model must
        // have its accountId set before it can be referenced.
        foreignKeyContainer.put(DAccountModel_Table.accountId, model.getAccountId());
        return foreignKeyContainer;
    }
}
