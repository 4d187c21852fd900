/*
 * Maps organization records between three forms: a ModelContainer keyed by field name, SQLite rows
 * reached through ContentValues or a prepared DatabaseStatement, and a plain DOrganizationModel
 * object. The write paths read each field from the container and bind it by column. loadFromCursor
 * fills a container from a query row, and toModel turns a container into an entity. Column names
 * and bind positions follow the same twenty-column order kept by DOrganizationModel_Table, and
 * orgId alone is the key for existence checks, the primary condition and foreign-key containers.
 * The only shared state is the Date converter fetched at construction.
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
 * Adapter for containers of DOrganizationModel. Every method reads or writes container values by
 * field-name strings, so those strings must stay spelled exactly as the keys in columnMap and the
 * cursor column names.
 */
public class DOrganizationModel_Container extends ModelContainerAdapter<DOrganizationModel> {

    /**
     * Converts between Date and the Long stored in the lastUpdatedDate column. Both write paths,
     * toModel and loadFromCursor use it, so it must be set before any of them runs.
     */
    private final DateConverter dateConverter;

    /**
     * Registers each container key with its Java type in the inherited columnMap, twenty entries
     * in the table's column order. The booleans are listed as boolean even though the statement
     * path stores them as 1 or 0 and the cursor path puts them back as ints.
     */
    public DOrganizationModel_Container(DatabaseHolder holder) {
        columnMap.put("orgId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("fullName", String.class);
        columnMap.put("keyword", String.class);
        columnMap.put("parentId", String.class);
        columnMap.put("code", String.class);
        columnMap.put("fullcode", String.class);
        columnMap.put("telephone", String.class);
        columnMap.put("email", String.class);
        columnMap.put("orderNo", int.class);
        columnMap.put("notes", String.class);
        columnMap.put("enableChat", boolean.class);
        columnMap.put("lastUpdatedDate", Date.class);
        columnMap.put("orgNum", String.class);
        columnMap.put("isHidden", boolean.class);
        columnMap.put("isBranch", boolean.class);
        columnMap.put("isAdmin", boolean.class);
        columnMap.put("bulletinCount", int.class);
        columnMap.put("msgReceiveType", int.class);
        columnMap.put("type", int.class);

        // The holder must return a DateConverter for Date, or this cast fails when the adapter is
        // built.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    // region Getters
    @Override
    public final Class<DOrganizationModel> getModelClass() {
        // The entity type this adapter serves; toModel creates instances of exactly this class.
        return DOrganizationModel.class;
    }

    @Override
    public final String getTableName() {
                        // Backtick-quoted so the name can be placed directly into SQL text.
                        return "`Organization`";
            }
    // endregion

    // region Insert Values
    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<DOrganizationModel, ?> model) {
        // Each String column follows the same pattern. A non-null value is copied under the
        // column's cursor key; a null one becomes an explicit NULL entry, so the key is still
        // present in the ContentValues.
        String orgIdContentVal = model.getStringValue("orgId");
        if (orgIdContentVal != null) {
            values.put(DOrganizationModel_Table.orgId.getCursorKey(),  orgIdContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.orgId.getCursorKey());
                }
        String nameContentVal = model.getStringValue("name");
        if (nameContentVal != null) {
            values.put(DOrganizationModel_Table.name.getCursorKey(),  nameContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.name.getCursorKey());
                }
        String fullNameContentVal = model.getStringValue("fullName");
        if (fullNameContentVal != null) {
            values.put(DOrganizationModel_Table.fullName.getCursorKey(),  fullNameContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.fullName.getCursorKey());
                }
        String keywordContentVal = model.getStringValue("keyword");
        if (keywordContentVal != null) {
            values.put(DOrganizationModel_Table.keyword.getCursorKey(),  keywordContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.keyword.getCursorKey());
                }
        String parentIdContentVal = model.getStringValue("parentId");
        if (parentIdContentVal != null) {
            values.put(DOrganizationModel_Table.parentId.getCursorKey(),  parentIdContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.parentId.getCursorKey());
                }
        String codeContentVal = model.getStringValue("code");
        if (codeContentVal != null) {
            values.put(DOrganizationModel_Table.code.getCursorKey(),  codeContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.code.getCursorKey());
                }
        String fullcodeContentVal = model.getStringValue("fullcode");
        if (fullcodeContentVal != null) {
            values.put(DOrganizationModel_Table.fullcode.getCursorKey(),  fullcodeContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.fullcode.getCursorKey());
                }
        String telephoneContentVal = model.getStringValue("telephone");
        if (telephoneContentVal != null) {
            values.put(DOrganizationModel_Table.telephone.getCursorKey(),  telephoneContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.telephone.getCursorKey());
                }
        String emailContentVal = model.getStringValue("email");
        if (emailContentVal != null) {
            values.put(DOrganizationModel_Table.email.getCursorKey(),  emailContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.email.getCursorKey());
                }
        // Int columns are copied without a null check; whatever getIntValue returns for the key is
        // stored.
        values.put(DOrganizationModel_Table.orderNo.getCursorKey(),   model.getIntValue("orderNo"));
        String notesContentVal = model.getStringValue("notes");
        if (notesContentVal != null) {
            values.put(DOrganizationModel_Table.notes.getCursorKey(),  notesContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.notes.getCursorKey());
                }
        // Booleans go into ContentValues as Boolean objects, unlike bindToInsertStatement, which
        // turns them into 1 or 0 itself.
        values.put(DOrganizationModel_Table.enableChat.getCursorKey(),   model.getBoolValue("enableChat"));
        // The converter turns the Date into the column's Long form; a null result is not written
        // as NULL but is handled below.
        Long lastUpdatedDateContentVal = dateConverter.getDBValue((Date) model.getValue("lastUpdatedDate"));
        if (lastUpdatedDateContentVal != null) {
            values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(),  lastUpdatedDateContentVal);
        } else {
                                    // A missing date is stored as 0 rather than NULL. On a later
                                    // read, loadFromCursor therefore sees a non-null column and
                                    // passes 0 through the converter instead of taking the
                                    // container default.
                                    values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(),  0);
                }
        String orgNumContentVal = model.getStringValue("orgNum");
        if (orgNumContentVal != null) {
            values.put(DOrganizationModel_Table.orgNum.getCursorKey(),  orgNumContentVal);
        } else {
                                    values.putNull(DOrganizationModel_Table.orgNum.getCursorKey());
                }
        values.put(DOrganizationModel_Table.isHidden.getCursorKey(),   model.getBoolValue("isHidden"));
        values.put(DOrganizationModel_Table.isBranch.getCursorKey(),   model.getBoolValue("isBranch"));
        values.put(DOrganizationModel_Table.isAdmin.getCursorKey(),   model.getBoolValue("isAdmin"));
        values.put(DOrganizationModel_Table.bulletinCount.getCursorKey(),   model.getIntValue("bulletinCount"));
        values.put(DOrganizationModel_Table.msgReceiveType.getCursorKey(),   model.getIntValue("msgReceiveType"));
        values.put(DOrganizationModel_Table.type.getCursorKey(),   model.getIntValue("type"));
    }

    /**
     * Updates and inserts share one mapping, so every column, orgId included, is written on both
     * paths.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<DOrganizationModel, ?> model) {
        bindToInsertValues(values, model);
    }
    // endregion

    // region Insert Statement
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DOrganizationModel, ?> model, int start) {
        // Parameters are bound by position: column n of the twenty goes to index n + start, in the
        // order of DOrganizationModel_Table.getAllColumnProperties. With start 0, orgId binds to 1
        // and type to 20; with start 3, orgId binds to 4 and type to 23. Adding, removing or
        // reordering a column means shifting every later index here.
        String orgIdContentVal = model.getStringValue("orgId");
        if (orgIdContentVal != null) {
            statement.bindString(1 +  start, orgIdContentVal);
        } else {
                                    statement.bindNull(1 +  start);
                }
        String nameContentVal = model.getStringValue("name");
        if (nameContentVal != null) {
            statement.bindString(2 +  start, nameContentVal);
        } else {
                                    statement.bindNull(2 +  start);
                }
        String fullNameContentVal = model.getStringValue("fullName");
        if (fullNameContentVal != null) {
            statement.bindString(3 +  start, fullNameContentVal);
        } else {
                                    statement.bindNull(3 +  start);
                }
        String keywordContentVal = model.getStringValue("keyword");
        if (keywordContentVal != null) {
            statement.bindString(4 +  start, keywordContentVal);
        } else {
                                    statement.bindNull(4 +  start);
                }
        String parentIdContentVal = model.getStringValue("parentId");
        if (parentIdContentVal != null) {
            statement.bindString(5 +  start, parentIdContentVal);
        } else {
                                    statement.bindNull(5 +  start);
                }
        String codeContentVal = model.getStringValue("code");
        if (codeContentVal != null) {
            statement.bindString(6 +  start, codeContentVal);
        } else {
                                    statement.bindNull(6 +  start);
                }
        String fullcodeContentVal = model.getStringValue("fullcode");
        if (fullcodeContentVal != null) {
            statement.bindString(7 +  start, fullcodeContentVal);
        } else {
                                    statement.bindNull(7 +  start);
                }
        String telephoneContentVal = model.getStringValue("telephone");
        if (telephoneContentVal != null) {
            statement.bindString(8 +  start, telephoneContentVal);
        } else {
                                    statement.bindNull(8 +  start);
                }
        String emailContentVal = model.getStringValue("email");
        if (emailContentVal != null) {
            statement.bindString(9 +  start, emailContentVal);
        } else {
                                    statement.bindNull(9 +  start);
                }
        // Int values are bound through bindLong, which widens them without loss.
        statement.bindLong(10 +  start, model.getIntValue("orderNo"));
        String notesContentVal = model.getStringValue("notes");
        if (notesContentVal != null) {
            statement.bindString(11 +  start, notesContentVal);
        } else {
                                    statement.bindNull(11 +  start);
                }
        // true binds as 1 and false as 0, the integer form the cursor path later reads back with
        // getInt.
        statement.bindLong(12 +  start, model.getBoolValue("enableChat") ? 1L : 0L);
        Long lastUpdatedDateContentVal = dateConverter.getDBValue((Date) model.getValue("lastUpdatedDate"));
        if (lastUpdatedDateContentVal != null) {
            statement.bindLong(13 +  start, lastUpdatedDateContentVal);
        } else {
                                    // As in bindToInsertValues, a null date binds as 0, so both
                                    // write paths store the same value.
                                    statement.bindLong(13 +  start, 0);
                }
        String orgNumContentVal = model.getStringValue("orgNum");
        if (orgNumContentVal != null) {
            statement.bindString(14 +  start, orgNumContentVal);
        } else {
                                    statement.bindNull(14 +  start);
                }
        statement.bindLong(15 +  start, model.getBoolValue("isHidden") ? 1L : 0L);
        statement.bindLong(16 +  start, model.getBoolValue("isBranch") ? 1L : 0L);
        statement.bindLong(17 +  start, model.getBoolValue("isAdmin") ? 1L : 0L);
        statement.bindLong(18 +  start, model.getIntValue("bulletinCount"));
        statement.bindLong(19 +  start, model.getIntValue("msgReceiveType"));
        statement.bindLong(20 +  start, model.getIntValue("type"));
    }

    /**
     * Uses offset 0, so positions 1 through 20 cover the whole statement.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DOrganizationModel, ?> model) {
        bindToInsertStatement(statement, model, 0);
    }
    // endregion

    // region Exists
    @Override
    public final boolean exists(ModelContainer<DOrganizationModel, ?> model, DatabaseWrapper wrapper) {
                    // Runs a COUNT over the table filtered by the primary-key clause and returns
                    // true for any count above zero. Each call costs one query against the
                    // wrapper.
                    return new Select(Method.count()).from(DOrganizationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
            }
    // endregion

    // region Property Conditions
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DOrganizationModel, ?> model) {
        // orgId is the only key column, so the clause holds a single equality condition, and two
        // containers with the same orgId match the same row.
        ConditionGroup clause = ConditionGroup.clause();
                clause.and(DOrganizationModel_Table.orgId.eq(model.getStringValue("orgId")));

        return clause;
    }
    // endregion

    // region Model

    @Override
    public final DOrganizationModel toModel(ModelContainer<DOrganizationModel, ?> model) {
        // Builds a new entity on each call from the container's current values; the container
        // itself is only read.
        DOrganizationModel modelEntity = new DOrganizationModel();

                                        modelEntity.setOrgId(model.getStringValue("orgId"));
                        modelEntity.setName(model.getStringValue("name"));
                        modelEntity.setFullName(model.getStringValue("fullName"));
                        modelEntity.setKeyword(model.getStringValue("keyword"));
                        modelEntity.setParentId(model.getStringValue("parentId"));
                        modelEntity.setCode(model.getStringValue("code"));
                        modelEntity.setFullcode(model.getStringValue("fullcode"));
                        modelEntity.setTelephone(model.getStringValue("telephone"));
                        modelEntity.setEmail(model.getStringValue("email"));
                        modelEntity.setOrderNo(model.getIntValue("orderNo"));
                        modelEntity.setNotes(model.getStringValue("notes"));
                        modelEntity.setEnableChat(model.getBoolValue("enableChat"));
                        // The date is read from the container as a long and turned back into a
                        // Date by the converter.
                        modelEntity.setLastUpdatedDate(dateConverter.getModelValue(model.getLongValue("lastUpdatedDate")));
                        modelEntity.setOrgNum(model.getStringValue("orgNum"));
                        // Container keys keep the is prefix while the setters drop it: isHidden
                        // goes to setHidden, isBranch to setBranch and isAdmin to setAdmin.
                        modelEntity.setHidden(model.getBoolValue("isHidden"));
                        modelEntity.setBranch(model.getBoolValue("isBranch"));
                        modelEntity.setAdmin(model.getBoolValue("isAdmin"));
                        modelEntity.setBulletinCount(model.getIntValue("bulletinCount"));
                        modelEntity.setMsgReceiveType(model.getIntValue("msgReceiveType"));
                        modelEntity.setType(model.getIntValue("type"));
                                
        return modelEntity;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<DOrganizationModel, ?> model) {
                // Each column is looked up by name, and getColumnIndex gives -1 when the query did
                // not select that column. An absent or NULL column leads to putDefault instead of
                // a cursor read, so a partial projection, such as a query for orgId alone, still
                // fills every key.
                int orgIdIndex = cursor.getColumnIndex("orgId");
        if(orgIdIndex != -1 && !cursor.isNull(orgIdIndex)) {
            model.put("orgId", cursor.getString(orgIdIndex));
        } else {
            model.putDefault("orgId");
        }
        int nameIndex = cursor.getColumnIndex("name");
        if(nameIndex != -1 && !cursor.isNull(nameIndex)) {
            model.put("name", cursor.getString(nameIndex));
        } else {
            model.putDefault("name");
        }
        int fullNameIndex = cursor.getColumnIndex("fullName");
        if(fullNameIndex != -1 && !cursor.isNull(fullNameIndex)) {
            model.put("fullName", cursor.getString(fullNameIndex));
        } else {
            model.putDefault("fullName");
        }
        int keywordIndex = cursor.getColumnIndex("keyword");
        if(keywordIndex != -1 && !cursor.isNull(keywordIndex)) {
            model.put("keyword", cursor.getString(keywordIndex));
        } else {
            model.putDefault("keyword");
        }
        int parentIdIndex = cursor.getColumnIndex("parentId");
        if(parentIdIndex != -1 && !cursor.isNull(parentIdIndex)) {
            model.put("parentId", cursor.getString(parentIdIndex));
        } else {
            model.putDefault("parentId");
        }
        int codeIndex = cursor.getColumnIndex("code");
        if(codeIndex != -1 && !cursor.isNull(codeIndex)) {
            model.put("code", cursor.getString(codeIndex));
        } else {
            model.putDefault("code");
        }
        int fullcodeIndex = cursor.getColumnIndex("fullcode");
        if(fullcodeIndex != -1 && !cursor.isNull(fullcodeIndex)) {
            model.put("fullcode", cursor.getString(fullcodeIndex));
        } else {
            model.putDefault("fullcode");
        }
        int telephoneIndex = cursor.getColumnIndex("telephone");
        if(telephoneIndex != -1 && !cursor.isNull(telephoneIndex)) {
            model.put("telephone", cursor.getString(telephoneIndex));
        } else {
            model.putDefault("telephone");
        }
        int emailIndex = cursor.getColumnIndex("email");
        if(emailIndex != -1 && !cursor.isNull(emailIndex)) {
            model.put("email", cursor.getString(emailIndex));
        } else {
            model.putDefault("email");
        }
        int orderNoIndex = cursor.getColumnIndex("orderNo");
        if(orderNoIndex != -1 && !cursor.isNull(orderNoIndex)) {
            model.put("orderNo", cursor.getInt(orderNoIndex));
        } else {
            model.putDefault("orderNo");
        }
        int notesIndex = cursor.getColumnIndex("notes");
        if(notesIndex != -1 && !cursor.isNull(notesIndex)) {
            model.put("notes", cursor.getString(notesIndex));
        } else {
            model.putDefault("notes");
        }
        int enableChatIndex = cursor.getColumnIndex("enableChat");
        if(enableChatIndex != -1 && !cursor.isNull(enableChatIndex)) {
            // Boolean columns are kept in the container as the raw int from the cursor, the 0 or 1
            // written by the statement path.
            model.put("enableChat", cursor.getInt(enableChatIndex));
        } else {
            model.putDefault("enableChat");
        }
        int lastUpdatedDateIndex = cursor.getColumnIndex("lastUpdatedDate");
        if(lastUpdatedDateIndex != -1 && !cursor.isNull(lastUpdatedDateIndex)) {
            // The stored Long becomes a Date here, so after loading, the container holds a Date
            // under this key rather than the raw number.
            model.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(lastUpdatedDateIndex)));
        } else {
            model.putDefault("lastUpdatedDate");
        }
        int orgNumIndex = cursor.getColumnIndex("orgNum");
        if(orgNumIndex != -1 && !cursor.isNull(orgNumIndex)) {
            model.put("orgNum", cursor.getString(orgNumIndex));
        } else {
            model.putDefault("orgNum");
        }
        int isHiddenIndex = cursor.getColumnIndex("isHidden");
        if(isHiddenIndex != -1 && !cursor.isNull(isHiddenIndex)) {
            model.put("isHidden", cursor.getInt(isHiddenIndex));
        } else {
            model.putDefault("isHidden");
        }
        int isBranchIndex = cursor.getColumnIndex("isBranch");
        if(isBranchIndex != -1 && !cursor.isNull(isBranchIndex)) {
            model.put("isBranch", cursor.getInt(isBranchIndex));
        } else {
            model.putDefault("isBranch");
        }
        int isAdminIndex = cursor.getColumnIndex("isAdmin");
        if(isAdminIndex != -1 && !cursor.isNull(isAdminIndex)) {
            model.put("isAdmin", cursor.getInt(isAdminIndex));
        } else {
            model.putDefault("isAdmin");
        }
        int bulletinCountIndex = cursor.getColumnIndex("bulletinCount");
        if(bulletinCountIndex != -1 && !cursor.isNull(bulletinCountIndex)) {
            model.put("bulletinCount", cursor.getInt(bulletinCountIndex));
        } else {
            model.putDefault("bulletinCount");
        }
        int msgReceiveTypeIndex = cursor.getColumnIndex("msgReceiveType");
        if(msgReceiveTypeIndex != -1 && !cursor.isNull(msgReceiveTypeIndex)) {
            model.put("msgReceiveType", cursor.getInt(msgReceiveTypeIndex));
        } else {
            model.putDefault("msgReceiveType");
        }
        int typeIndex = cursor.getColumnIndex("type");
        if(typeIndex != -1 && !cursor.isNull(typeIndex)) {
            model.put("type", cursor.getInt(typeIndex));
        } else {
            model.putDefault("type");
        }
            }
    // endregion

        @Override
        public final ForeignKeyContainer<DOrganizationModel> toForeignKeyContainer(DOrganizationModel model) {
        // A foreign-key reference to an organization carries only its primary key, taken from the
        // entity's getOrgId.
        ForeignKeyContainer<DOrganizationModel> foreignKeyContainer = new ForeignKeyContainer<>(DOrganizationModel.class);
        foreignKeyContainer.put(DOrganizationModel_Table.orgId, model.getOrgId());
        return foreignKeyContainer;
    }
    }
