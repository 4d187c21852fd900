/*
 * Maps DAccountModel objects to and from rows of the `NewAccount` SQLite table through DBFlow's
 * ModelAdapter. There are two write paths. bindToInsertValues fills ContentValues keyed by column
 * name, and bindToInsertStatement binds the same 28 values by position into the `?` slots of the
 * INSERT query strings. loadFromCursor reads rows back by column name. The date converter and the
 * JSON array converter taken from the DatabaseHolder in the constructor are used in both
 * directions, and accountId alone identifies a row.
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
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONArray;

/**
 * The SQL strings, the positional binds and the cursor reads all depend on one column set, so a
 * column added or renamed must be changed in every one of them.
 */
public final class DAccountModel_Adapter extends ModelAdapter<DAccountModel> {
    /**
     * Turns createdDate and lastUpdatedDate into the Long kept in their INTEGER columns, and turns
     * that Long back into a Date; both bind methods and loadFromCursor share it.
     */
    private final DateConverter global_typeConverterDateConverter;

    /**
     * Turns the menu JSONArray into the TEXT kept in the menu column, and turns that text back
     * into a JSONArray on load.
     */
    private final JSONArrayConverter global_typeConverterJSONArrayConverter;

    /**
     * The converters are fetched once from the holder's registry. The casts require the holder to
     * return a DateConverter for Date and a JSONArrayConverter for JSONArray, or construction
     * throws ClassCastException. Every bind and load method reads these fields.
     */
    public DAccountModel_Adapter(DatabaseHolder holder) {
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        global_typeConverterJSONArrayConverter = (JSONArrayConverter) holder.getTypeConverterForClass(JSONArray.class);
    }

    @Override
    public final Class<DAccountModel> getModelClass() {
        return DAccountModel.class;
    }

    @Override
    public final String getTableName() {
        // The backticks quote the identifier the same way the query strings below do; the table
        // name differs from the model class name.
        return "`NewAccount`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return DAccountModel_Table.getAllColumnProperties();
    }

    /**
     * Writes all 28 columns keyed by each property's cursor key. A reference field that is null
     * gets putNull, so the column is set to NULL explicitly rather than left out of values.
     * Booleans become 1 or 0, and int fields are written as they are.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, DAccountModel model) {
        if (model.getAccountId() != null) {
            values.put(DAccountModel_Table.accountId.getCursorKey(), model.getAccountId());
        } else {
            values.putNull(DAccountModel_Table.accountId.getCursorKey());
        }
        if (model.getName() != null) {
            values.put(DAccountModel_Table.name.getCursorKey(), model.getName());
        } else {
            values.putNull(DAccountModel_Table.name.getCursorKey());
        }
        if (model.getCode() != null) {
            values.put(DAccountModel_Table.code.getCursorKey(), model.getCode());
        } else {
            values.putNull(DAccountModel_Table.code.getCursorKey());
        }
        if (model.getIcon() != null) {
            values.put(DAccountModel_Table.icon.getCursorKey(), model.getIcon());
        } else {
            values.putNull(DAccountModel_Table.icon.getCursorKey());
        }
        // Booleans are stored as 1 or 0, which matches loadFromCursor, where only a stored 1 reads
        // back as true.
        values.put(DAccountModel_Table.isEnabled.getCursorKey(), model.isEnabled() ? 1 : 0);
        if (model.getDescription() != null) {
            values.put(DAccountModel_Table.description.getCursorKey(), model.getDescription());
        } else {
            values.putNull(DAccountModel_Table.description.getCursorKey());
        }
        if (model.getCreatedBy() != null) {
            values.put(DAccountModel_Table.createdBy.getCursorKey(), model.getCreatedBy());
        } else {
            values.putNull(DAccountModel_Table.createdBy.getCursorKey());
        }
        // The Long stays null when the model has no created date, so the converter is never called
        // with a null and the column is written as NULL. With DBFlow's DateConverter, a Date 1000
        // ms after the epoch is stored as 1000.
        Long reforg_sycEntityCreatedDate = null;
        Date reforg_sycEntityCreatedDate_AppLevel_BaseEntity = model.getCreatedDate();
        if (reforg_sycEntityCreatedDate_AppLevel_BaseEntity != null) {
            reforg_sycEntityCreatedDate = global_typeConverterDateConverter.getDBValue(model.getCreatedDate());
        }
        if (reforg_sycEntityCreatedDate != null) {
            values.put(DAccountModel_Table.createdDate.getCursorKey(), reforg_sycEntityCreatedDate);
        } else {
            values.putNull(DAccountModel_Table.createdDate.getCursorKey());
        }
        if (model.getLastUpdatedBy() != null) {
            values.put(DAccountModel_Table.lastUpdatedBy.getCursorKey(), model.getLastUpdatedBy());
        } else {
            values.putNull(DAccountModel_Table.lastUpdatedBy.getCursorKey());
        }
        // Uses the same null-guarded conversion as createdDate, this time for lastUpdatedDate.
        Long reforg_sycEntityLastUpdatedDate = null;
        Date reforg_sycEntityLastUpdatedDate_AppLevel_BaseEntity = model.getLastUpdatedDate();
        if (reforg_sycEntityLastUpdatedDate_AppLevel_BaseEntity != null) {
            reforg_sycEntityLastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
        }
        if (reforg_sycEntityLastUpdatedDate != null) {
            values.put(DAccountModel_Table.lastUpdatedDate.getCursorKey(), reforg_sycEntityLastUpdatedDate);
        } else {
            values.putNull(DAccountModel_Table.lastUpdatedDate.getCursorKey());
        }
        values.put(DAccountModel_Table.isNotifycation.getCursorKey(), model.isNotifycation() ? 1 : 0);
        // invokeType, like the other int fields below, has no null branch, so the getter's value
        // is always written, including 0.
        values.put(DAccountModel_Table.invokeType.getCursorKey(), model.getInvokeType());
        // A present menu is turned into a String by the converter. A null menu, or a null returned
        // by the converter, is written as NULL.
        String refmenu = null;
        if (model.getMenu() != null) {
            refmenu = global_typeConverterJSONArrayConverter.getDBValue(model.getMenu());
        }
        if (refmenu != null) {
            values.put(DAccountModel_Table.menu.getCursorKey(), refmenu);
        } else {
            values.putNull(DAccountModel_Table.menu.getCursorKey());
        }
        values.put(DAccountModel_Table.isFollow.getCursorKey(), model.isFollow() ? 1 : 0);
        if (model.getNamePinYin() != null) {
            values.put(DAccountModel_Table.namePinYin.getCursorKey(), model.getNamePinYin());
        } else {
            values.putNull(DAccountModel_Table.namePinYin.getCursorKey());
        }
        if (model.getNamePY() != null) {
            values.put(DAccountModel_Table.namePY.getCursorKey(), model.getNamePY());
        } else {
            values.putNull(DAccountModel_Table.namePY.getCursorKey());
        }
        values.put(DAccountModel_Table.isSystem.getCursorKey(), model.isSystem() ? 1 : 0);
        values.put(DAccountModel_Table.isTerminalShow.getCursorKey(), model.isTerminalShow() ? 1 : 0);
        values.put(DAccountModel_Table.msgReceiveType.getCursorKey(), model.getMsgReceiveType());
        values.put(DAccountModel_Table.defaultReceiveScope.getCursorKey(), model.getDefaultReceiveScope());
        values.put(DAccountModel_Table.isForceReceive.getCursorKey(), model.isForceReceive() ? 1 : 0);
        values.put(DAccountModel_Table.grade.getCursorKey(), model.getGrade());
        // actionParams and eCode are plain strings and follow the same null-to-NULL rule as name
        // and code.
        if (model.getActionParams() != null) {
            values.put(DAccountModel_Table.actionParams.getCursorKey(), model.getActionParams());
        } else {
            values.putNull(DAccountModel_Table.actionParams.getCursorKey());
        }
        values.put(DAccountModel_Table.isDeleted.getCursorKey(), model.isDeleted() ? 1 : 0);
        values.put(DAccountModel_Table.isSticky.getCursorKey(), model.isSticky() ? 1 : 0);
        values.put(DAccountModel_Table.isConfineFans.getCursorKey(), model.isConfineFans() ? 1 : 0);
        if (model.getECode() != null) {
            values.put(DAccountModel_Table.eCode.getCursorKey(), model.getECode());
        } else {
            values.putNull(DAccountModel_Table.eCode.getCursorKey());
        }
        values.put(DAccountModel_Table.isAllowReply.getCursorKey(), model.isAllowReply() ? 1 : 0);
    }

    /**
     * Updates reuse the full insert column set, so an update rewrites every column, accountId
     * included, instead of only the changed fields.
     */
    @Override
    public final void bindToContentValues(ContentValues values, DAccountModel model) {
        bindToInsertValues(values, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, DAccountModel model, int start) {
        if (model.getAccountId() != null) {
            statement.bindString(start + 1, model.getAccountId());
        } else {
            statement.bindNull(start + 1);
        }
        if (model.getName() != null) {
            statement.bindString(start + 2, model.getName());
        } else {
            statement.bindNull(start + 2);
        }
        if (model.getCode() != null) {
            statement.bindString(start + 3, model.getCode());
        } else {
            statement.bindNull(start + 3);
        }
        if (model.getIcon() != null) {
            statement.bindString(start + 4, model.getIcon());
        } else {
            statement.bindNull(start + 4);
        }
        statement.bindLong(start + 5, model.isEnabled() ? 1 : 0);
        if (model.getDescription() != null) {
            statement.bindString(start + 6, model.getDescription());
        } else {
            statement.bindNull(start + 6);
        }
        if (model.getCreatedBy() != null) {
            statement.bindString(start + 7, model.getCreatedBy());
        } else {
            statement.bindNull(start + 7);
        }
        // A missing created date binds NULL at start + 8; otherwise the converter's Long is bound
        // there.
        Long reforg_sycEntityCreatedDate = null;
        Date reforg_sycEntityCreatedDate_AppLevel_BaseEntity = model.getCreatedDate();
        if (reforg_sycEntityCreatedDate_AppLevel_BaseEntity != null) {
            reforg_sycEntityCreatedDate = global_typeConverterDateConverter.getDBValue(model.getCreatedDate());
        }
        if (reforg_sycEntityCreatedDate != null) {
            statement.bindLong(start + 8, reforg_sycEntityCreatedDate);
        } else {
            statement.bindNull(start + 8);
        }
        if (model.getLastUpdatedBy() != null) {
            statement.bindString(start + 9, model.getLastUpdatedBy());
        } else {
            statement.bindNull(start + 9);
        }
        Long reforg_sycEntityLastUpdatedDate = null;
        Date reforg_sycEntityLastUpdatedDate_AppLevel_BaseEntity = model.getLastUpdatedDate();
        if (reforg_sycEntityLastUpdatedDate_AppLevel_BaseEntity != null) {
            reforg_sycEntityLastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
        }
        if (reforg_sycEntityLastUpdatedDate != null) {
            statement.bindLong(start + 10, reforg_sycEntityLastUpdatedDate);
        } else {
            statement.bindNull(start + 10);
        }
        // isNotifycation is slot 11 and invokeType slot 12. They follow the same order as the
        // column list in getInsertStatementQuery.
        statement.bindLong(start + 11, model.isNotifycation() ? 1 : 0);
        statement.bindLong(start + 12, model.getInvokeType());
        // The menu is bound as its converted string at start + 13, or as NULL when the model has
        // none.
        String refmenu = null;
        if (model.getMenu() != null) {
            refmenu = global_typeConverterJSONArrayConverter.getDBValue(model.getMenu());
        }
        if (refmenu != null) {
            statement.bindString(start + 13, refmenu);
        } else {
            statement.bindNull(start + 13);
        }
        statement.bindLong(start + 14, model.isFollow() ? 1 : 0);
        if (model.getNamePinYin() != null) {
            statement.bindString(start + 15, model.getNamePinYin());
        } else {
            statement.bindNull(start + 15);
        }
        if (model.getNamePY() != null) {
            statement.bindString(start + 16, model.getNamePY());
        } else {
            statement.bindNull(start + 16);
        }
        statement.bindLong(start + 17, model.isSystem() ? 1 : 0);
        statement.bindLong(start + 18, model.isTerminalShow() ? 1 : 0);
        statement.bindLong(start + 19, model.getMsgReceiveType());
        statement.bindLong(start + 20, model.getDefaultReceiveScope());
        statement.bindLong(start + 21, model.isForceReceive() ? 1 : 0);
        statement.bindLong(start + 22, model.getGrade());
        if (model.getActionParams() != null) {
            statement.bindString(start + 23, model.getActionParams());
        } else {
            statement.bindNull(start + 23);
        }
        statement.bindLong(start + 24, model.isDeleted() ? 1 : 0);
        statement.bindLong(start + 25, model.isSticky() ? 1 : 0);
        statement.bindLong(start + 26, model.isConfineFans() ? 1 : 0);
        if (model.getECode() != null) {
            statement.bindString(start + 27, model.getECode());
        } else {
            statement.bindNull(start + 27);
        }
        // isAllowReply takes the last slot, start + 28, which matches the 28th placeholder of the
        // queries.
        statement.bindLong(start + 28, model.isAllowReply() ? 1 : 0);
    }

    /**
     * With an offset of 0, accountId lands on parameter 1, because statement parameters count from
     * 1.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, DAccountModel model) {
        bindToInsertStatement(statement, model, 0);
    }

    /**
     * This column list fixes the positions that bindToInsertStatement binds to: 28 columns and 28
     * placeholders in the same order.
     */
    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `NewAccount`(`accountId`,`name`,`code`,`icon`,`isEnabled`,`description`,`createdBy`,`createdDate`,`lastUpdatedBy`,`lastUpdatedDate`,`isNotifycation`,`invokeType`,`menu`,`isFollow`,`namePinYin`,`namePY`,`isSystem`,`isTerminalShow`,`msgReceiveType`,`defaultReceiveScope`,`isForceReceive`,`grade`,`actionParams`,`isDeleted`,`isSticky`,`isConfineFans`,`eCode`,`isAllowReply`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Identical to the insert query, so compiled statements take the same positional binding from
     * bindToInsertStatement.
     */
    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `NewAccount`(`accountId`,`name`,`code`,`icon`,`isEnabled`,`description`,`createdBy`,`createdDate`,`lastUpdatedBy`,`lastUpdatedDate`,`isNotifycation`,`invokeType`,`menu`,`isFollow`,`namePinYin`,`namePY`,`isSystem`,`isTerminalShow`,`msgReceiveType`,`defaultReceiveScope`,`isForceReceive`,`grade`,`actionParams`,`isDeleted`,`isSticky`,`isConfineFans`,`eCode`,`isAllowReply`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * If a row with the same accountId already exists, SQLite removes it and inserts this one.
     * Saving an account with a known id therefore replaces the whole stored row.
     */
    @Override
    public final String getInsertOrReplaceStatementQuery() {
        return "INSERT OR REPLACE INTO `NewAccount`(`accountId`,`name`,`code`,`icon`,`isEnabled`,`description`,`createdBy`,`createdDate`,`lastUpdatedBy`,`lastUpdatedDate`,`isNotifycation`,`invokeType`,`menu`,`isFollow`,`namePinYin`,`namePY`,`isSystem`,`isTerminalShow`,`msgReceiveType`,`defaultReceiveScope`,`isForceReceive`,`grade`,`actionParams`,`isDeleted`,`isSticky`,`isConfineFans`,`eCode`,`isAllowReply`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // Dates are INTEGER and menu is TEXT to match the converters' stored types, and booleans
        // are INTEGER 0 or 1. IF NOT EXISTS lets the statement run against a database that already
        // has the table. accountId is the single-column primary key that getPrimaryConditionClause
        // matches on.
        return "CREATE TABLE IF NOT EXISTS `NewAccount`(`accountId` TEXT,`name` TEXT,`code` TEXT,`icon` TEXT,`isEnabled` INTEGER,`description` TEXT,`createdBy` TEXT,`createdDate` INTEGER,`lastUpdatedBy` TEXT,`lastUpdatedDate` INTEGER,`isNotifycation` INTEGER,`invokeType` INTEGER,`menu` TEXT,`isFollow` INTEGER,`namePinYin` TEXT,`namePY` TEXT,`isSystem` INTEGER,`isTerminalShow` INTEGER,`msgReceiveType` INTEGER,`defaultReceiveScope` INTEGER,`isForceReceive` INTEGER,`grade` INTEGER,`actionParams` TEXT,`isDeleted` INTEGER,`isSticky` INTEGER,`isConfineFans` INTEGER,`eCode` TEXT,`isAllowReply` INTEGER, PRIMARY KEY(`accountId`));";
    }

    /**
     * Looks each column up by name, so a cursor from any projection works. A column missing from
     * the cursor (index -1) or holding NULL sets the field to null, false or 0 instead of failing.
     * Every field of model is assigned, so a reused instance keeps nothing from a previous row.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, DAccountModel model) {
        int index_accountId = cursor.getColumnIndex("accountId");
        if (index_accountId != -1 && !cursor.isNull(index_accountId)) {
            model.setAccountId(cursor.getString(index_accountId));
        } else {
            model.setAccountId(null);
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1 && !cursor.isNull(index_name)) {
            model.setName(cursor.getString(index_name));
        } else {
            model.setName(null);
        }
        int index_code = cursor.getColumnIndex("code");
        if (index_code != -1 && !cursor.isNull(index_code)) {
            model.setCode(cursor.getString(index_code));
        } else {
            model.setCode(null);
        }
        int index_icon = cursor.getColumnIndex("icon");
        if (index_icon != -1 && !cursor.isNull(index_icon)) {
            model.setIcon(cursor.getString(index_icon));
        } else {
            model.setIcon(null);
        }
        // Only a stored 1 reads as true. For example, 2 and 0 both give false, as does a missing
        // column.
        int index_isEnabled = cursor.getColumnIndex("isEnabled");
        if (index_isEnabled != -1 && !cursor.isNull(index_isEnabled)) {
            model.setEnabled(cursor.getInt(index_isEnabled) == 1);
        } else {
            model.setEnabled(false);
        }
        int index_description = cursor.getColumnIndex("description");
        if (index_description != -1 && !cursor.isNull(index_description)) {
            model.setDescription(cursor.getString(index_description));
        } else {
            model.setDescription(null);
        }
        int index_createdBy = cursor.getColumnIndex("createdBy");
        if (index_createdBy != -1 && !cursor.isNull(index_createdBy)) {
            model.setCreatedBy(cursor.getString(index_createdBy));
        } else {
            model.setCreatedBy(null);
        }
        // The stored Long goes back through the same date converter used on write, so 1000 is read
        // as a Date 1000 ms after the epoch.
        int index_createdDate = cursor.getColumnIndex("createdDate");
        if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
            model.setCreatedDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdDate)));
        } else {
            model.setCreatedDate(null);
        }
        int index_lastUpdatedBy = cursor.getColumnIndex("lastUpdatedBy");
        if (index_lastUpdatedBy != -1 && !cursor.isNull(index_lastUpdatedBy)) {
            model.setLastUpdatedBy(cursor.getString(index_lastUpdatedBy));
        } else {
            model.setLastUpdatedBy(null);
        }
        int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
        if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
            model.setLastUpdatedDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate)));
        } else {
            model.setLastUpdatedDate(null);
        }
        int index_isNotifycation = cursor.getColumnIndex("isNotifycation");
        if (index_isNotifycation != -1 && !cursor.isNull(index_isNotifycation)) {
            model.setNotifycation(cursor.getInt(index_isNotifycation) == 1);
        } else {
            model.setNotifycation(false);
        }
        // An int field falls back to 0 when its column is missing or NULL, so a stored 0 and an
        // absent value look the same on the model.
        int index_invokeType = cursor.getColumnIndex("invokeType");
        if (index_invokeType != -1 && !cursor.isNull(index_invokeType)) {
            model.setInvokeType(cursor.getInt(index_invokeType));
        } else {
            model.setInvokeType(0);
        }
        // The converter parses the TEXT back into a JSONArray, and a NULL column gives a null
        // menu.
        int index_menu = cursor.getColumnIndex("menu");
        if (index_menu != -1 && !cursor.isNull(index_menu)) {
            model.setMenu(global_typeConverterJSONArrayConverter.getModelValue(cursor.getString(index_menu)));
        } else {
            model.setMenu(null);
        }
        int index_isFollow = cursor.getColumnIndex("isFollow");
        if (index_isFollow != -1 && !cursor.isNull(index_isFollow)) {
            model.setFollow(cursor.getInt(index_isFollow) == 1);
        } else {
            model.setFollow(false);
        }
        int index_namePinYin = cursor.getColumnIndex("namePinYin");
        if (index_namePinYin != -1 && !cursor.isNull(index_namePinYin)) {
            model.setNamePinYin(cursor.getString(index_namePinYin));
        } else {
            model.setNamePinYin(null);
        }
        int index_namePY = cursor.getColumnIndex("namePY");
        if (index_namePY != -1 && !cursor.isNull(index_namePY)) {
            model.setNamePY(cursor.getString(index_namePY));
        } else {
            model.setNamePY(null);
        }
        int index_isSystem = cursor.getColumnIndex("isSystem");
        if (index_isSystem != -1 && !cursor.isNull(index_isSystem)) {
            model.setSystem(cursor.getInt(index_isSystem) == 1);
        } else {
            model.setSystem(false);
        }
        int index_isTerminalShow = cursor.getColumnIndex("isTerminalShow");
        if (index_isTerminalShow != -1 && !cursor.isNull(index_isTerminalShow)) {
            model.setTerminalShow(cursor.getInt(index_isTerminalShow) == 1);
        } else {
            model.setTerminalShow(false);
        }
        // msgReceiveType, defaultReceiveScope and grade follow the same 0 fallback as invokeType.
        int index_msgReceiveType = cursor.getColumnIndex("msgReceiveType");
        if (index_msgReceiveType != -1 && !cursor.isNull(index_msgReceiveType)) {
            model.setMsgReceiveType(cursor.getInt(index_msgReceiveType));
        } else {
            model.setMsgReceiveType(0);
        }
        int index_defaultReceiveScope = cursor.getColumnIndex("defaultReceiveScope");
        if (index_defaultReceiveScope != -1 && !cursor.isNull(index_defaultReceiveScope)) {
            model.setDefaultReceiveScope(cursor.getInt(index_defaultReceiveScope));
        } else {
            model.setDefaultReceiveScope(0);
        }
        int index_isForceReceive = cursor.getColumnIndex("isForceReceive");
        if (index_isForceReceive != -1 && !cursor.isNull(index_isForceReceive)) {
            model.setForceReceive(cursor.getInt(index_isForceReceive) == 1);
        } else {
            model.setForceReceive(false);
        }
        int index_grade = cursor.getColumnIndex("grade");
        if (index_grade != -1 && !cursor.isNull(index_grade)) {
            model.setGrade(cursor.getInt(index_grade));
        } else {
            model.setGrade(0);
        }
        int index_actionParams = cursor.getColumnIndex("actionParams");
        if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
            model.setActionParams(cursor.getString(index_actionParams));
        } else {
            model.setActionParams(null);
        }
        int index_isDeleted = cursor.getColumnIndex("isDeleted");
        if (index_isDeleted != -1 && !cursor.isNull(index_isDeleted)) {
            model.setDeleted(cursor.getInt(index_isDeleted) == 1);
        } else {
            model.setDeleted(false);
        }
        int index_isSticky = cursor.getColumnIndex("isSticky");
        if (index_isSticky != -1 && !cursor.isNull(index_isSticky)) {
            model.setSticky(cursor.getInt(index_isSticky) == 1);
        } else {
            model.setSticky(false);
        }
        int index_isConfineFans = cursor.getColumnIndex("isConfineFans");
        if (index_isConfineFans != -1 && !cursor.isNull(index_isConfineFans)) {
            model.setConfineFans(cursor.getInt(index_isConfineFans) == 1);
        } else {
            model.setConfineFans(false);
        }
        int index_eCode = cursor.getColumnIndex("eCode");
        if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
            model.setECode(cursor.getString(index_eCode));
        } else {
            model.setECode(null);
        }
        // This is the last column read. The order of reads does not matter, because each field
        // uses its own looked-up index.
        int index_isAllowReply = cursor.getColumnIndex("isAllowReply");
        if (index_isAllowReply != -1 && !cursor.isNull(index_isAllowReply)) {
            model.setAllowReply(cursor.getInt(index_isAllowReply) == 1);
        } else {
            model.setAllowReply(false);
        }
    }

    /**
     * Runs a COUNT query on wrapper over rows matching the primary-key clause. Any count above
     * zero means the model is present. Each call hits the database.
     */
    @Override
    public final boolean exists(DAccountModel model, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DAccountModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    /**
     * The clause holds one condition, equality on the model's accountId, which matches the table's
     * single-column primary key; exists uses it to find the row.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(DAccountModel model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DAccountModel_Table.accountId.eq(model.getAccountId()));
        return clause;
    }

    /**
     * Returns an empty model for loadFromCursor to fill; every field is set there.
     */
    @Override
    public final DAccountModel newInstance() {
        return new DAccountModel();
    }

    /**
     * Looking up a column property by name is handed to DAccountModel_Table.
     */
    @Override
    public final BaseProperty getProperty(String name) {
        return DAccountModel_Table.getProperty(name);
    }
}
