/*
 * Maps DSendPackage objects to and from the SendPackage SQLite table for DBFlow. Writes go either
 * through ContentValues or through a prepared statement whose three placeholders follow the column
 * order id, packageModel, createTime. Reads go through loadFromCursor. createTime is stored as a
 * Long by way of the Date converter taken from the database holder at construction. id is the
 * primary key, which exists and INSERT OR REPLACE use to identify a row.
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

public final class DSendPackage_Adapter extends ModelAdapter<DSendPackage> {
    /**
     * Fetched once in the constructor and shared by every bind and load of createTime, so the Date
     * and Long forms always pass through the same conversion.
     */
    private final DateConverter dateConverter;

    public DSendPackage_Adapter(DatabaseHolder databaseHolder) {  
	    dateConverter = (DateConverter) databaseHolder.getTypeConverterForClass(Date.class);
    }

	@Override
    public final Class<DSendPackage> getModelClass() {
        return DSendPackage.class;
    }

	@Override
    public final String getTableName() {
        return "`SendPackage`";
    }

	@Override
    public final IProperty[] getAllColumnProperties() {
        return DSendPackage_Table.getAllColumnProperties();
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, DSendPackage model) {
        if (model.getId() != null) {
            contentValues.put(DSendPackage_Table.id.getCursorKey(), model.getId());
        } else {
            contentValues.putNull(DSendPackage_Table.id.getCursorKey());
        }

        if (model.getPackageModel() != null) {
            contentValues.put(DSendPackage_Table.packageModel.getCursorKey(), model.getPackageModel());
        } else {
            contentValues.putNull(DSendPackage_Table.packageModel.getCursorKey());
        }

        // refDateConverter stays null when createTime is null, which selects the 0 branch below.
        Long refDateConverter = null;
        if (model.getCreateTime() != null) {
            refDateConverter =               dateConverter.getDBValue(model.getCreateTime());
        }
        if (refDateConverter != null) {
            contentValues.put(DSendPackage_Table.createTime.getCursorKey(), refDateConverter);
        } else {
            contentValues.put(DSendPackage_Table.createTime.getCursorKey(),0);
        }

    }

   @Override
    public final void bindToContentValues(ContentValues contentValues, DSendPackage model) {
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, DSendPackage model, int start) {
        if (model.getId() != null) {
            databaseStatement.bindString(start + 1, model.getId());
        } else {
            databaseStatement.bindNull(start + 1);
        }

        if (model.getPackageModel() != null) {
            databaseStatement.bindString(start + 2, model.getPackageModel());
        } else {
            databaseStatement.bindNull(start + 2);
        }

        Long refDateConverter = null;
        if (model.getCreateTime() != null) {
            refDateConverter =               dateConverter.getDBValue(model.getCreateTime());
        }
        if (refDateConverter != null) {
            databaseStatement.bindLong(start + 3, refDateConverter);
        } else {
            databaseStatement.bindLong(start + 3,0);
        }

    }

    @Override
    public final void bindToStatement(DatabaseStatement databaseStatement, DSendPackage model) {
        bindToInsertStatement(databaseStatement, model, 0);
    }

    @Override
    public final String getInsertStatementQuery() {
        return     "INSERT INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return     "INSERT INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
    }

    @Override
    public final String getInsertOrReplaceStatementQuery() {
        // Because id is the primary key, saving a row whose id already exists replaces the old row
        // rather than failing.
        return     "INSERT OR REPLACE INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // createTime is declared INTEGER because it holds the converter's Long value, not the Date
        // object.
        return "CREATE TABLE IF NOT EXISTS `SendPackage`(`id` TEXT,`packageModel` TEXT,`createTime` INTEGER, PRIMARY KEY(`id`));";
    }

	@Override
	public final void loadFromCursor(Cursor cursor, DSendPackage model) {
		int indexid = cursor.getColumnIndex("id");
		if(indexid != -1 && !cursor.isNull(indexid)) {
			model.setId(cursor.getString(indexid));
		} else {
			model.setId(null);
		}
		int indexpackageModel = cursor.getColumnIndex("packageModel");
		if(indexpackageModel != -1 && !cursor.isNull(indexpackageModel)) {
			model.setPackageModel(cursor.getString(indexpackageModel));
		} else {
			model.setPackageModel(null);
		}
		int indexcreateTime = cursor.getColumnIndex("createTime");
		if(indexcreateTime != -1 && !cursor.isNull(indexcreateTime)) {
			model.setCreateTime(dateConverter.getModelValue((Long) cursor.getLong(indexcreateTime)));
		} else {
			model.setCreateTime(null);
		}
	}

    @Override
    public final boolean exists(DSendPackage model, DatabaseWrapper databaseWrapper) {
         return new Select(Method.count()).from(DSendPackage.class).where(getPrimaryConditionClause(model)).count(databaseWrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(DSendPackage model) {
		// Only id is compared, so two models with the same id count as the same row whatever their
		// other fields hold.
		ConditionGroup clause = ConditionGroup.clause();
        clause.and(DSendPackage_Table.id.eq(model.getId()));
        return clause;
    }

	@Override
	public final DSendPackage newInstance(){
		return new DSendPackage();
	}

	@Override
	public final BaseProperty getProperty(String columnName) {
		return DSendPackage_Table.getProperty(columnName);
	}

}
