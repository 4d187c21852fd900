/*
 * Moves DUserOrgRelationModel objects between Java fields and the UserOrgRelation SQLite table for
 * DBFlow. Writes go through bindToInsertValues or bindToInsertStatement, which place the five
 * columns in the same order as the INSERT queries. Reads go through loadFromCursor. Row identity
 * rests on relaId, the primary key used by getPrimaryConditionClause and exists. A Date converter,
 * fetched once from the DatabaseHolder when the adapter is built, turns dates into longs and back.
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

public final class DUserOrgRelationModel_Adapter extends ModelAdapter<DUserOrgRelationModel> {
    /**
     * Shared by every bind and load call on this adapter. It converts Date to its stored long and
     * back.
     */
    private final DateConverter global_typeConverterDateConverter;

    @Override
    public final Class<DUserOrgRelationModel> getModelClass() {
        return DUserOrgRelationModel.class;
    }

    @Override
    public final String getTableName() {
        return "`UserOrgRelation`";
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return DUserOrgRelationModel_Table.getAllColumnProperties();
    }

    /**
     * The cast requires the holder's converter for Date to be a DateConverter. Any other type
     * fails here with ClassCastException.
     */
    public DUserOrgRelationModel_Adapter(DatabaseHolder databaseHolder) {
        this.global_typeConverterDateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

    /**
     * Null strings become SQL NULL. A null lastUpdatedDate is written as 0 instead of NULL, and
     * orderNo is always written because it is a primitive int.
     */
    @Override
    public final void bindToInsertValues(ContentValues contentValues, DUserOrgRelationModel dUserOrgRelationModel) {
        if (dUserOrgRelationModel.getRelaId() != null) {
            contentValues.put(DUserOrgRelationModel_Table.relaId.getCursorKey(), dUserOrgRelationModel.getRelaId());
        } else {
            contentValues.putNull(DUserOrgRelationModel_Table.relaId.getCursorKey());
        }
        if (dUserOrgRelationModel.getUserId() != null) {
            contentValues.put(DUserOrgRelationModel_Table.userId.getCursorKey(), dUserOrgRelationModel.getUserId());
        } else {
            contentValues.putNull(DUserOrgRelationModel_Table.userId.getCursorKey());
        }
        if (dUserOrgRelationModel.getOrgId() != null) {
            contentValues.put(DUserOrgRelationModel_Table.orgId.getCursorKey(), dUserOrgRelationModel.getOrgId());
        } else {
            contentValues.putNull(DUserOrgRelationModel_Table.orgId.getCursorKey());
        }
        Long lastUpdatedDateValue = null;
        if (dUserOrgRelationModel.getLastUpdatedDate() != null) {
            lastUpdatedDateValue = this.global_typeConverterDateConverter.getDBValue(dUserOrgRelationModel.getLastUpdatedDate());
        }
        if (lastUpdatedDateValue != null) {
            contentValues.put(DUserOrgRelationModel_Table.lastUpdatedDate.getCursorKey(), lastUpdatedDateValue);
        } else {
            // loadFromCursor maps only SQL NULL back to a null date. A row saved without a date
            // therefore reads back as a non-null Date built from 0.
            contentValues.put(DUserOrgRelationModel_Table.lastUpdatedDate.getCursorKey(), Integer.valueOf(0));
        }
        contentValues.put(DUserOrgRelationModel_Table.orderNo.getCursorKey(), Integer.valueOf(dUserOrgRelationModel.getOrderNo()));
    }

    /**
     * Update values are the same as insert values, because every column, the relaId key included,
     * is written on both paths.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, DUserOrgRelationModel dUserOrgRelationModel) {
        bindToInsertValues(contentValues, dUserOrgRelationModel);
    }

    /**
     * Positions are offset by i so the same binding can fill a statement whose placeholders start
     * after other arguments. With i = 0, relaId goes to 1, userId to 2, orgId to 3,
     * lastUpdatedDate to 4 and orderNo to 5, matching the column list in the INSERT queries.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, DUserOrgRelationModel dUserOrgRelationModel, int i) {
        if (dUserOrgRelationModel.getRelaId() != null) {
            databaseStatement.bindString(i + 1, dUserOrgRelationModel.getRelaId());
        } else {
            databaseStatement.bindNull(i + 1);
        }
        if (dUserOrgRelationModel.getUserId() != null) {
            databaseStatement.bindString(i + 2, dUserOrgRelationModel.getUserId());
        } else {
            databaseStatement.bindNull(i + 2);
        }
        if (dUserOrgRelationModel.getOrgId() != null) {
            databaseStatement.bindString(i + 3, dUserOrgRelationModel.getOrgId());
        } else {
            databaseStatement.bindNull(i + 3);
        }
        Long lastUpdatedDateValue = null;
        if (dUserOrgRelationModel.getLastUpdatedDate() != null) {
            lastUpdatedDateValue = this.global_typeConverterDateConverter.getDBValue(dUserOrgRelationModel.getLastUpdatedDate());
        }
        if (lastUpdatedDateValue != null) {
            databaseStatement.bindLong(i + 4, lastUpdatedDateValue);
        } else {
            databaseStatement.bindLong(i + 4, 0);
        }
        databaseStatement.bindLong(i + 5, dUserOrgRelationModel.getOrderNo());
    }

    /**
     * Binds with no offset, so the five values fill placeholders 1 through 5.
     */
    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, DUserOrgRelationModel dUserOrgRelationModel) {
        bindToInsertStatement(databaseStatement, dUserOrgRelationModel, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return "INSERT INTO `UserOrgRelation`(`relaId`,`userId`,`orgId`,`lastUpdatedDate`,`orderNo`) VALUES (?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `UserOrgRelation`(`relaId`,`userId`,`orgId`,`lastUpdatedDate`,`orderNo`) VALUES (?,?,?,?,?)";
    }

    /**
     * relaId is the primary key, so saving a model whose relaId is already stored replaces that
     * whole row instead of failing.
     */
    @Override
    public final String getInsertOrReplaceStatementQuery() {
        return "INSERT OR REPLACE INTO `UserOrgRelation`(`relaId`,`userId`,`orgId`,`lastUpdatedDate`,`orderNo`) VALUES (?,?,?,?,?)";
    }

    /**
     * relaId is the only key. Nothing here makes userId and orgId unique together, so the same
     * pair can be stored under different relaId values.
     */
    @Override
    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `UserOrgRelation`(`relaId` TEXT,`userId` TEXT,`orgId` TEXT,`lastUpdatedDate` INTEGER,`orderNo` INTEGER, PRIMARY KEY(`relaId`));";
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks. A partial projection therefore
     * leaves the strings and the date null and orderNo 0, instead of throwing.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, DUserOrgRelationModel dUserOrgRelationModel) {
        int columnIndex = cursor.getColumnIndex("relaId");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            dUserOrgRelationModel.setRelaId(cursor.getString(columnIndex));
        } else {
            dUserOrgRelationModel.setRelaId(null);
        }
        columnIndex = cursor.getColumnIndex("userId");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            dUserOrgRelationModel.setUserId(cursor.getString(columnIndex));
        } else {
            dUserOrgRelationModel.setUserId(null);
        }
        columnIndex = cursor.getColumnIndex("orgId");
        if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
            dUserOrgRelationModel.setOrgId(cursor.getString(columnIndex));
        } else {
            dUserOrgRelationModel.setOrgId(null);
        }
        columnIndex = cursor.getColumnIndex("lastUpdatedDate");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            dUserOrgRelationModel.setLastUpdatedDate(null);
        } else {
            dUserOrgRelationModel.setLastUpdatedDate(this.global_typeConverterDateConverter.getModelValue(Long.valueOf(cursor.getLong(columnIndex))));
        }
        columnIndex = cursor.getColumnIndex("orderNo");
        if (columnIndex == -1 || cursor.isNull(columnIndex)) {
            dUserOrgRelationModel.setOrderNo(0);
        } else {
            dUserOrgRelationModel.setOrderNo(cursor.getInt(columnIndex));
        }
    }

    /**
     * Counts the rows matching the primary-key clause on the given connection. The result is true
     * once a row with this relaId is stored.
     */
    @Override
    public final boolean exists(DUserOrgRelationModel dUserOrgRelationModel, DatabaseWrapper databaseWrapper) {
        return new Select(Method.count()).from(DUserOrgRelationModel.class).where(getPrimaryConditionClause(dUserOrgRelationModel)).count(databaseWrapper) > 0;
    }

    /**
     * Matches on relaId alone, so two objects with the same relaId address the same row whatever
     * their other fields hold.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(DUserOrgRelationModel dUserOrgRelationModel) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DUserOrgRelationModel_Table.relaId.eq(dUserOrgRelationModel.getRelaId()));
        return clause;
    }

    @Override
    public final DUserOrgRelationModel newInstance() {
        return new DUserOrgRelationModel();
    }

    /**
     * Same lookup as DUserOrgRelationModel_Table.getProperty, so an unknown column name throws
     * IllegalArgumentException.
     */
    @Override
    public final BaseProperty getProperty(String str) {
        return DUserOrgRelationModel_Table.getProperty(str);
    }
}
