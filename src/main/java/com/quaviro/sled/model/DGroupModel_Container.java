/*
 * Maps rows of the Groups table to and from DBFlow model containers for DGroupModel. A container
 * is a bag of column values keyed by column name, and the code works on it rather than on model
 * objects directly. The constructor registers the 27 column names and types and takes the shared
 * Date converter from the database holder. The bind methods read the container by those names and
 * write either ContentValues or positional statement arguments, while loadFromCursor fills a
 * container from one cursor row and toModel turns a container into a new DGroupModel. Strings pass
 * through with null kept as SQL NULL, ints and booleans go as integers, and the two Date columns
 * go as longs through the converter; groupId alone identifies a row.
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

/**
 * Every method is final and reads container values only by literal column-name strings. Each
 * string used below must match a name registered in columnMap and a column name the cursor can
 * report, or that column is skipped or read as absent.
 */
public class DGroupModel_Container extends ModelContainerAdapter<DGroupModel> {

    
    /**
     * Converts between Date and its stored long in both directions: getDBValue when binding and
     * getModelValue when loading. Using the one instance for both keeps the write and read
     * representations in step.
     */
    private final DateConverter dateConverter;
    
    public DGroupModel_Container(DatabaseHolder databaseHolder) {
        // Registers each column's Java type under the same name used as the container key and the
        // cursor column name below. Booleans are listed as boolean here even though loadFromCursor
        // puts them into the container as int.
        columnMap.put("groupId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("avatar", String.class);
        columnMap.put("type", int.class);
        columnMap.put("isPublic", boolean.class);
        columnMap.put("ownerId", String.class);
        columnMap.put("notes", String.class);
        columnMap.put("lastUpdatedDate", Date.class);
        columnMap.put("isThirdGroup", boolean.class);
        columnMap.put("maxMemberCount", int.class);
        columnMap.put("eCode", String.class);
        columnMap.put("isForceReceive", boolean.class);
        columnMap.put("bulletinCount", int.class);
        columnMap.put("bulletinShowType", int.class);
        columnMap.put("msgReceiveType", int.class);
        columnMap.put("keyword", String.class);
        columnMap.put("actionParams", String.class);
        columnMap.put("lastUpdatedDateOnServer", Date.class);
        columnMap.put("relatedAccountId", String.class);
        columnMap.put("relatedAccountName", String.class);
        columnMap.put("isSticky", boolean.class);
        columnMap.put("isEnableFaceMsg", boolean.class);
        columnMap.put("bulletinId", String.class);
        columnMap.put("title", String.class);
        columnMap.put("showBulletinList", boolean.class);
        columnMap.put("silentStatus", int.class);
        columnMap.put("templateId", String.class);
        // The cast assumes the holder registered a DateConverter for Date. Any other converter
        // type fails here with a ClassCastException when the adapter is constructed, not later at
        // bind time.
        dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }
    
    @Override
    public final Class<DGroupModel> getModelClass() {
        // The same class that toModel instantiates and that exists uses in its FROM clause.
        return DGroupModel.class;
    }
    
    @Override
    public final String getTableName() {
        // Backquoted so generated SQL treats the name as a quoted identifier.
        return "`Groups`";
    }
    
    @Override
    public final void bindToInsertValues(ContentValues contentValues,
                                         ModelContainer<DGroupModel, ?> modelContainer) {
        // One reused local serves every String column. Each String column is written as a value
        // when present and as an explicit NULL otherwise, and the other columns are always
        // written, so the ContentValues ends up holding all 27 keys.
        String value;
        value = modelContainer.getStringValue("groupId");
        if (value != null) {
            // The ContentValues key comes from DGroupModel_Table, while the container is read by a
            // literal name. The two spellings must refer to the same column, or the value read
            // from the container lands under a different key.
            contentValues.put(DGroupModel_Table.groupId.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.groupId.getCursorKey());
        }
        value = modelContainer.getStringValue("name");
        if (value != null) {
            contentValues.put(DGroupModel_Table.name.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.name.getCursorKey());
        }
        value = modelContainer.getStringValue("avatar");
        if (value != null) {
            contentValues.put(DGroupModel_Table.avatar.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.avatar.getCursorKey());
        }
        // Ints and booleans are copied straight from the container with no null branch, unlike the
        // String columns around them.
        contentValues.put(DGroupModel_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        contentValues.put(DGroupModel_Table.isPublic.getCursorKey(), modelContainer.getBoolValue("isPublic"));
        value = modelContainer.getStringValue("ownerId");
        if (value != null) {
            contentValues.put(DGroupModel_Table.ownerId.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.ownerId.getCursorKey());
        }
        value = modelContainer.getStringValue("notes");
        if (value != null) {
            contentValues.put(DGroupModel_Table.notes.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.notes.getCursorKey());
        }
        // A null Date converts to a null long and is then stored as 0, not NULL. After a reload, a
        // date that was never set therefore reads as the epoch instant rather than as missing.
        Long longValue = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (longValue != null) {
            contentValues.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), longValue);
        } else {
            contentValues.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), 0);
        }
        contentValues.put(DGroupModel_Table.isThirdGroup.getCursorKey(), modelContainer.getBoolValue("isThirdGroup"));
        contentValues.put(DGroupModel_Table.maxMemberCount.getCursorKey(), modelContainer.getIntValue("maxMemberCount"));
        value = modelContainer.getStringValue("eCode");
        if (value != null) {
            contentValues.put(DGroupModel_Table.eCode.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.eCode.getCursorKey());
        }
        contentValues.put(DGroupModel_Table.isForceReceive.getCursorKey(), modelContainer.getBoolValue("isForceReceive"));
        contentValues.put(DGroupModel_Table.bulletinCount.getCursorKey(), modelContainer.getIntValue("bulletinCount"));
        contentValues.put(DGroupModel_Table.bulletinShowType.getCursorKey(), modelContainer.getIntValue("bulletinShowType"));
        contentValues.put(DGroupModel_Table.msgReceiveType.getCursorKey(), modelContainer.getIntValue("msgReceiveType"));
        value = modelContainer.getStringValue("keyword");
        if (value != null) {
            contentValues.put(DGroupModel_Table.keyword.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.keyword.getCursorKey());
        }
        value = modelContainer.getStringValue("actionParams");
        if (value != null) {
            contentValues.put(DGroupModel_Table.actionParams.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.actionParams.getCursorKey());
        }
        // Same null-to-0 rule as lastUpdatedDate, applied to this second Date column.
        longValue = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (longValue != null) {
            contentValues.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), longValue);
        } else {
            contentValues.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), 0);
        }
        value = modelContainer.getStringValue("relatedAccountId");
        if (value != null) {
            contentValues.put(DGroupModel_Table.relatedAccountId.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.relatedAccountId.getCursorKey());
        }
        value = modelContainer.getStringValue("relatedAccountName");
        if (value != null) {
            contentValues.put(DGroupModel_Table.relatedAccountName.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.relatedAccountName.getCursorKey());
        }
        // Booleans are put into ContentValues as Boolean objects, while bindToInsertStatement
        // writes the same columns as 1L or 0L.
        contentValues.put(DGroupModel_Table.isSticky.getCursorKey(), modelContainer.getBoolValue("isSticky"));
        contentValues.put(DGroupModel_Table.isEnableFaceMsg.getCursorKey(), modelContainer.getBoolValue("isEnableFaceMsg"));
        value = modelContainer.getStringValue("bulletinId");
        if (value != null) {
            contentValues.put(DGroupModel_Table.bulletinId.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.bulletinId.getCursorKey());
        }
        value = modelContainer.getStringValue("title");
        if (value != null) {
            contentValues.put(DGroupModel_Table.title.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.title.getCursorKey());
        }
        contentValues.put(DGroupModel_Table.showBulletinList.getCursorKey(), modelContainer.getBoolValue("showBulletinList"));
        contentValues.put(DGroupModel_Table.silentStatus.getCursorKey(), modelContainer.getIntValue("silentStatus"));
        // templateId is the last of the 27 keys. The order here mirrors bindToInsertStatement for
        // readability, but ContentValues is keyed, so order does not matter on this path.
        value = modelContainer.getStringValue("templateId");
        if (value != null) {
            contentValues.put(DGroupModel_Table.templateId.getCursorKey(), value);
        } else {
            contentValues.putNull(DGroupModel_Table.templateId.getCursorKey());
        }
    }
    
    @Override
    public final void bindToContentValues(ContentValues contentValues,
                                          ModelContainer<DGroupModel, ?> modelContainer) {
        // Update values reuse the insert mapping, so groupId is written as well, and every update
        // carries all 27 columns rather than only the changed ones.
        bindToInsertValues(contentValues, modelContainer);
    }
    
    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement,
                                            ModelContainer<DGroupModel, ?> modelContainer,
                                            int start) {
        // Arguments are bound by 1-based position offset by start: with start 0, groupId goes to
        // 1, type to 4, lastUpdatedDate to 8 and templateId to 27. The caller's statement must
        // therefore list its placeholders in exactly this column order, with 27 slots after the
        // offset.
        String value;
        value = modelContainer.getStringValue("groupId");
        if (value != null) {
            databaseStatement.bindString(start + 1, value);
        } else {
            databaseStatement.bindNull(start + 1);
        }
        value = modelContainer.getStringValue("name");
        if (value != null) {
            databaseStatement.bindString(start + 2, value);
        } else {
            databaseStatement.bindNull(start + 2);
        }
        value = modelContainer.getStringValue("avatar");
        if (value != null) {
            databaseStatement.bindString(start + 3, value);
        } else {
            databaseStatement.bindNull(start + 3);
        }
        // Ints widen to long and booleans become 1L or 0L, so every value bound here is a string,
        // a long or null.
        databaseStatement.bindLong(start + 4, (long) modelContainer.getIntValue("type"));
        databaseStatement.bindLong(start + 5, modelContainer.getBoolValue("isPublic") ? 1L : 0L);
        value = modelContainer.getStringValue("ownerId");
        if (value != null) {
            databaseStatement.bindString(start + 6, value);
        } else {
            databaseStatement.bindNull(start + 6);
        }
        value = modelContainer.getStringValue("notes");
        if (value != null) {
            databaseStatement.bindString(start + 7, value);
        } else {
            databaseStatement.bindNull(start + 7);
        }
        // A null Date binds 0L, matching the ContentValues path, so both insert routes store the
        // same value for an unset date.
        Long longValue = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (longValue != null) {
            databaseStatement.bindLong(start + 8, longValue);
        } else {
            databaseStatement.bindLong(start + 8, 0L);
        }
        // isThirdGroup sits at position 9, between lastUpdatedDate at 8 and maxMemberCount at 10.
        // Inserting a column anywhere shifts every later offset.
        databaseStatement.bindLong(start + 9, modelContainer.getBoolValue("isThirdGroup") ? 1L : 0L);
        databaseStatement.bindLong(start + 10, (long) modelContainer.getIntValue("maxMemberCount"));
        value = modelContainer.getStringValue("eCode");
        if (value != null) {
            databaseStatement.bindString(start + 11, value);
        } else {
            databaseStatement.bindNull(start + 11);
        }
        databaseStatement.bindLong(start + 12, modelContainer.getBoolValue("isForceReceive") ? 1L : 0L);
        databaseStatement.bindLong(start + 13, (long) modelContainer.getIntValue("bulletinCount"));
        databaseStatement.bindLong(start + 14, (long) modelContainer.getIntValue("bulletinShowType"));
        databaseStatement.bindLong(start + 15, (long) modelContainer.getIntValue("msgReceiveType"));
        value = modelContainer.getStringValue("keyword");
        if (value != null) {
            databaseStatement.bindString(start + 16, value);
        } else {
            databaseStatement.bindNull(start + 16);
        }
        value = modelContainer.getStringValue("actionParams");
        if (value != null) {
            databaseStatement.bindString(start + 17, value);
        } else {
            databaseStatement.bindNull(start + 17);
        }
        // The second Date column, at offset 18, follows the same null-to-0L rule as offset 8.
        longValue = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (longValue != null) {
            databaseStatement.bindLong(start + 18, longValue);
        } else {
            databaseStatement.bindLong(start + 18, 0L);
        }
        value = modelContainer.getStringValue("relatedAccountId");
        if (value != null) {
            databaseStatement.bindString(start + 19, value);
        } else {
            databaseStatement.bindNull(start + 19);
        }
        value = modelContainer.getStringValue("relatedAccountName");
        if (value != null) {
            databaseStatement.bindString(start + 20, value);
        } else {
            databaseStatement.bindNull(start + 20);
        }
        // Two adjacent booleans, isSticky and isEnableFaceMsg, sit at offsets 21 and 22. Both are
        // bound as 1L or 0L.
        databaseStatement.bindLong(start + 21, modelContainer.getBoolValue("isSticky") ? 1L : 0L);
        databaseStatement.bindLong(start + 22, modelContainer.getBoolValue("isEnableFaceMsg") ? 1L : 0L);
        value = modelContainer.getStringValue("bulletinId");
        if (value != null) {
            databaseStatement.bindString(start + 23, value);
        } else {
            databaseStatement.bindNull(start + 23);
        }
        value = modelContainer.getStringValue("title");
        if (value != null) {
            databaseStatement.bindString(start + 24, value);
        } else {
            databaseStatement.bindNull(start + 24);
        }
        databaseStatement.bindLong(start + 25, modelContainer.getBoolValue("showBulletinList") ? 1L : 0L);
        // silentStatus binds at 26, leaving templateId as the last slot at 27.
        databaseStatement.bindLong(start + 26, (long) modelContainer.getIntValue("silentStatus"));
        value = modelContainer.getStringValue("templateId");
        if (value != null) {
            databaseStatement.bindString(start + 27, value);
        } else {
            databaseStatement.bindNull(start + 27);
        }
    }
    
    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement,
                                      ModelContainer<DGroupModel, ?> modelContainer) {
        // With start 0, the 27 values take positions 1 through 27. A statement with earlier
        // placeholders of its own would need bindToInsertStatement called with a larger start
        // instead.
        bindToInsertStatement(databaseStatement, modelContainer, 0);
    }
    
    @Override
    public final boolean exists(ModelContainer<DGroupModel, ?> modelContainer,
                                DatabaseWrapper databaseWrapper) {
        // Runs a COUNT over the table, filtered by the primary clause below. Any count above 0
        // means a row with this container's groupId is already stored.
        return new Select(Method.count()).from(DGroupModel.class)
        .where(getPrimaryConditionClause(modelContainer)).count(databaseWrapper) > 0;
    }
    
    @Override
    public final ConditionGroup getPrimaryConditionClause(
            ModelContainer<DGroupModel, ?> modelContainer) {
        // Only groupId goes into the clause, so two containers with the same groupId address the
        // same row regardless of their other values.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DGroupModel_Table.groupId.eq(modelContainer.getStringValue("groupId")));
        return clause;
    }
    
    /**
     * Builds a new DGroupModel from the container's values, keyed by column name. Date columns are
     * already held as Date, converted from the stored long when loaded from the cursor.
     */
    @Override
    public final DGroupModel toModel(ModelContainer<DGroupModel, ?> modelContainer) {
        // A fresh model is built on each call and the container is only read. Repeated calls
        // therefore return separate objects carrying equal values.
        DGroupModel model = new DGroupModel();
        model.setGroupId(((String) modelContainer.getStringValue("groupId")));
        model.setName(((String) modelContainer.getStringValue("name")));
        model.setAvatar(((String) modelContainer.getStringValue("avatar")));
        model.setType(((int) modelContainer.getIntValue("type")));
        // In containers filled by loadFromCursor, boolean keys hold the Integer 1 or 0 rather than
        // a Boolean. What reaches each boolean setter here is whatever getBoolValue yields for
        // that stored int.
        model.setPublic(((boolean) modelContainer.getBoolValue("isPublic")));
        model.setOwnerId(((String) modelContainer.getStringValue("ownerId")));
        model.setNotes(((String) modelContainer.getStringValue("notes")));
        // The container already holds the Date converted on load. A stored 0 therefore comes back
        // as an epoch date, not null.
        model.setLastUpdatedDate((Date) modelContainer.getValue("lastUpdatedDate"));
        model.setThirdGroup(((boolean) modelContainer.getBoolValue("isThirdGroup")));
        model.setMaxMemberCount(((int) modelContainer.getIntValue("maxMemberCount")));
        model.setECode(((String) modelContainer.getStringValue("eCode")));
        model.setForceReceive(((boolean) modelContainer.getBoolValue("isForceReceive")));
        model.setBulletinCount(((int) modelContainer.getIntValue("bulletinCount")));
        model.setBulletinShowType(((int) modelContainer.getIntValue("bulletinShowType")));
        model.setMsgReceiveType(((int) modelContainer.getIntValue("msgReceiveType")));
        model.setKeyword(((String) modelContainer.getStringValue("keyword")));
        model.setActionParams(((String) modelContainer.getStringValue("actionParams")));
        // Read the same way as lastUpdatedDate: whatever Date the container holds, including null,
        // is passed to the setter without conversion.
        model.setLastUpdatedDateOnServer((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        model.setRelatedAccountId(((String) modelContainer.getStringValue("relatedAccountId")));
        model.setRelatedAccountName(((String) modelContainer.getStringValue("relatedAccountName")));
        model.setSticky(((boolean) modelContainer.getBoolValue("isSticky")));
        model.setEnableFaceMsg(((boolean) modelContainer.getBoolValue("isEnableFaceMsg")));
        model.setBulletinId(((String) modelContainer.getStringValue("bulletinId")));
        model.setTitle(((String) modelContainer.getStringValue("title")));
        model.setShowBulletinList(((boolean) modelContainer.getBoolValue("showBulletinList")));
        model.setSilentStatus(((int) modelContainer.getIntValue("silentStatus")));
        // templateId is the last column set, so all 27 columns are copied into the model before it
        // is returned.
        model.setTemplateId(((String) modelContainer.getStringValue("templateId")));
        return model;
    }
    
    @Override
    public final void loadFromCursor(Cursor cursor,
                                     ModelContainer<DGroupModel, ?> modelContainer) {
        // getColumnIndex returns -1 when the cursor's projection lacks the column. That case and a
        // SQL NULL both fall to putDefault, so with a narrow projection every key still gets
        // either a value or a putDefault call.
        int nameIndex;
        nameIndex = cursor.getColumnIndex("groupId");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("groupId",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("groupId");
        }
        nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("name",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("name");
        }
        nameIndex = cursor.getColumnIndex("avatar");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("avatar",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("avatar");
        }
        nameIndex = cursor.getColumnIndex("type");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            // Int columns are read with getInt and stored in the container as Integer.
            modelContainer.put("type",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("type");
        }
        nameIndex = cursor.getColumnIndex("isPublic");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            // Boolean columns are read as int, matching the 1 or 0 written on insert, and stored
            // in the container as an Integer, not as a Boolean.
            modelContainer.put("isPublic",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("isPublic");
        }
        nameIndex = cursor.getColumnIndex("ownerId");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("ownerId",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("ownerId");
        }
        nameIndex = cursor.getColumnIndex("notes");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("notes",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("notes");
        }
        nameIndex = cursor.getColumnIndex("lastUpdatedDate");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            // The stored long is converted back to a Date before it goes into the container, so
            // toModel can cast it directly. Only SQL NULL or an absent column reaches putDefault;
            // a 0 written for an unset date takes this first branch.
            modelContainer.put("lastUpdatedDate",
                               (Date) dateConverter.getModelValue(cursor.getLong(nameIndex)));
        } else {
            modelContainer.putDefault("lastUpdatedDate");
        }
        nameIndex = cursor.getColumnIndex("isThirdGroup");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("isThirdGroup",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("isThirdGroup");
        }
        nameIndex = cursor.getColumnIndex("maxMemberCount");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("maxMemberCount",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("maxMemberCount");
        }
        nameIndex = cursor.getColumnIndex("eCode");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("eCode",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("eCode");
        }
        nameIndex = cursor.getColumnIndex("isForceReceive");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("isForceReceive",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("isForceReceive");
        }
        nameIndex = cursor.getColumnIndex("bulletinCount");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("bulletinCount",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("bulletinCount");
        }
        nameIndex = cursor.getColumnIndex("bulletinShowType");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("bulletinShowType",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("bulletinShowType");
        }
        nameIndex = cursor.getColumnIndex("msgReceiveType");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("msgReceiveType",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("msgReceiveType");
        }
        nameIndex = cursor.getColumnIndex("keyword");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("keyword",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("keyword");
        }
        nameIndex = cursor.getColumnIndex("actionParams");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("actionParams",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("actionParams");
        }
        nameIndex = cursor.getColumnIndex("lastUpdatedDateOnServer");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            // Same long-to-Date conversion as lastUpdatedDate, through the shared converter.
            modelContainer.put("lastUpdatedDateOnServer",
                               (Date) dateConverter.getModelValue(cursor.getLong(nameIndex)));
        } else {
            modelContainer.putDefault("lastUpdatedDateOnServer");
        }
        nameIndex = cursor.getColumnIndex("relatedAccountId");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("relatedAccountId",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("relatedAccountId");
        }
        nameIndex = cursor.getColumnIndex("relatedAccountName");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("relatedAccountName",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("relatedAccountName");
        }
        nameIndex = cursor.getColumnIndex("isSticky");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("isSticky",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("isSticky");
        }
        nameIndex = cursor.getColumnIndex("isEnableFaceMsg");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("isEnableFaceMsg",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("isEnableFaceMsg");
        }
        nameIndex = cursor.getColumnIndex("bulletinId");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("bulletinId",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("bulletinId");
        }
        nameIndex = cursor.getColumnIndex("title");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("title",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("title");
        }
        nameIndex = cursor.getColumnIndex("showBulletinList");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("showBulletinList",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("showBulletinList");
        }
        nameIndex = cursor.getColumnIndex("silentStatus");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("silentStatus",
                               ((int) cursor.getInt(nameIndex)));
        } else {
            modelContainer.putDefault("silentStatus");
        }
        // templateId is the last of the 27 columns checked, one per key registered in the
        // constructor.
        nameIndex = cursor.getColumnIndex("templateId");
        if (nameIndex != -1 && !cursor.isNull(nameIndex)) {
            modelContainer.put("templateId",
                               ((String) cursor.getString(nameIndex)));
        } else {
            modelContainer.putDefault("templateId");
        }
    }
    
    @Override
    public final ForeignKeyContainer<DGroupModel> toForeignKeyContainer(
            DGroupModel model) {
        // Only the key column is copied into the foreign-key container, so a reference to a group
        // carries groupId alone and none of the other columns.
        ForeignKeyContainer<DGroupModel> foreignKeyContainer = new ForeignKeyContainer<DGroupModel>(DGroupModel.class);
        foreignKeyContainer.put(DGroupModel_Table.groupId, model.getGroupId());
        return foreignKeyContainer;
    }
    
}
