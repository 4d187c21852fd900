/*
 * Maps DGroupSilentModel to and from the SQLite table `GroupSilentModel` for DBFlow. Writes go
 * through bindToInsertValues or bindToInsertStatement, which lay the seven columns out in the same
 * order as the INSERT queries; reads go through loadFromCursor; existence checks and key matching
 * use getPrimaryConditionClause on groupId. Column objects and name lookups come from
 * DGroupSilentModel_Table.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class DGroupSilentModel_Adapter extends ModelAdapter<DGroupSilentModel> {

	public DGroupSilentModel_Adapter(DatabaseHolder holder) {
	}

	@Override
	public final Class<DGroupSilentModel> getModelClass() {
		return DGroupSilentModel.class;
	}

	@Override
	public final String getTableName() {
		// The table name differs from the class name, so raw SQL against this data must use this
		// name.
		return "`GroupSilentModel`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return DGroupSilentModel_Table.getAllColumnProperties();
	}

	/**
	 * Flags are written as 1 or 0 because SQLite has no boolean type, and a null groupId is
	 * written as SQL NULL rather than left out, so all seven columns are always present.
	 */
	@Override
	public final void bindToInsertValues(ContentValues values, DGroupSilentModel model) {
		if (model.getGroupId() != null) {
			values.put(DGroupSilentModel_Table.groupId.getCursorKey(), model.getGroupId());
		} else {
			values.putNull(DGroupSilentModel_Table.groupId.getCursorKey());
		}

		values.put(DGroupSilentModel_Table.groupDeleted.getCursorKey(), model.isGroupDeleted() ? 1 : 0);
		values.put(DGroupSilentModel_Table.groupSilentStatus.getCursorKey(), model.getGroupSilentStatus());
		values.put(DGroupSilentModel_Table.silentExpireTime.getCursorKey(), model.getSilentExpireTime());
		values.put(DGroupSilentModel_Table.silentExpireIn.getCursorKey(), model.getSilentExpireIn());
		values.put(DGroupSilentModel_Table.allowedToSpeak.getCursorKey(), model.isAllowedToSpeak() ? 1 : 0);
		values.put(DGroupSilentModel_Table.localTime.getCursorKey(), model.getLocalTime());
	}

	/**
	 * Updates reuse the insert binding, so they also carry every column including the key.
	 */
	@Override
	public final void bindToContentValues(ContentValues values, DGroupSilentModel model) {
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, DGroupSilentModel model, int start) {
		if (model.getGroupId() != null) {
			statement.bindString(start + 1, model.getGroupId());
		} else {
			statement.bindNull(start + 1);
		}
		statement.bindLong(start + 2, model.isGroupDeleted() ? 1L : 0L);
		statement.bindLong(start + 3, model.getGroupSilentStatus());
		statement.bindLong(start + 4, model.getSilentExpireTime());
		statement.bindLong(start + 5, model.getSilentExpireIn());
		statement.bindLong(start + 6, model.isAllowedToSpeak() ? 1L: 0L);
		statement.bindLong(start + 7, model.getLocalTime());
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, DGroupSilentModel model) {
		// A start of 0 makes groupId parameter 1, matching the first placeholder.
		bindToInsertStatement(statement, model, 0);
	}

	@Override
	public final String getInsertStatementQuery() {
		return 	   "INSERT INTO `GroupSilentModel`(`groupId`,`groupDeleted`,`groupSilentStatus`,`silentExpireTime`,`silentExpireIn`,`allowedToSpeak`,`localTime`) VALUES (?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `GroupSilentModel`(`groupId`,`groupDeleted`,`groupSilentStatus`,`silentExpireTime`,`silentExpireIn`,`allowedToSpeak`,`localTime`) VALUES (?,?,?,?,?,?,?)";
	}

	@Override
	public final String getInsertOrReplaceStatementQuery() {
		// In SQLite, OR REPLACE removes an existing row with the same groupId before inserting,
		// because groupId is the primary key.
		return "INSERT OR REPLACE INTO `GroupSilentModel`(`groupId`,`groupDeleted`,`groupSilentStatus`,`silentExpireTime`,`silentExpireIn`,`allowedToSpeak`,`localTime`) VALUES (?,?,?,?,?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// groupId is the only key column; the other six are INTEGER columns holding ints, longs or
		// 0/1 flags.
		return  "CREATE TABLE IF NOT EXISTS `GroupSilentModel`(`groupId` TEXT,`groupDeleted` INTEGER,`groupSilentStatus` INTEGER,`silentExpireTime` INTEGER,`silentExpireIn` INTEGER,`allowedToSpeak` INTEGER,`localTime` INTEGER, PRIMARY KEY(`groupId`));";
	}

	@Override
	public final void loadFromCursor(Cursor cursor, DGroupSilentModel model) {
		// A column missing from the cursor (index -1) or holding NULL resets the field to null,
		// false or 0, so a reused model never keeps values from an earlier row.
		int index_groupId = cursor.getColumnIndex("groupId");
		if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
			model.setGroupId(cursor.getString(index_groupId));
		} else {
			model.setGroupId(null);
		}

		int index_groupDeleted = cursor.getColumnIndex("groupDeleted");
		if (index_groupDeleted != -1 && !cursor.isNull(index_groupDeleted)) {
			// Only a stored 1 reads as true; 0, 2 or any other value reads as false.
			model.setGroupDeleted(cursor.getInt(index_groupDeleted) == 1);
		} else {
			model.setGroupDeleted(false);
		}

		int index_groupSilentStatus = cursor.getColumnIndex("groupSilentStatus");
		if (index_groupSilentStatus != -1 && !cursor.isNull(index_groupSilentStatus)) {
			model.setGroupSilentStatus(cursor.getInt(index_groupSilentStatus));
		} else {
			model.setGroupSilentStatus(0);
		}

		int index_silentExpireTime = cursor.getColumnIndex("silentExpireTime");
		if (index_silentExpireTime != -1 && !cursor.isNull(index_silentExpireTime)) {
			model.setSilentExpireTime(cursor.getLong(index_silentExpireTime));
		} else {
			model.setSilentExpireTime(0);
		}

		int index_silentExpireIn = cursor.getColumnIndex("silentExpireIn");
		if (index_silentExpireIn != -1 && !cursor.isNull(index_silentExpireIn)) {
			model.setSilentExpireIn(cursor.getLong(index_silentExpireIn));
		} else {
			model.setSilentExpireIn(0);
		}

		int index_allowedToSpeak = cursor.getColumnIndex("allowedToSpeak");
		if (index_allowedToSpeak != -1 && !cursor.isNull(index_allowedToSpeak)) {
			model.setAllowedToSpeak(cursor.getInt(index_allowedToSpeak) == 1);
		} else {
			model.setAllowedToSpeak(false);
		}

		int index_localTime = cursor.getColumnIndex("localTime");
		if (index_localTime != -1 && !cursor.isNull(index_localTime)) {
			model.setLocalTime(cursor.getLong(index_localTime));
		} else {
			model.setLocalTime(0);
		}
	}

	@Override
	public final boolean exists(DGroupSilentModel model, DatabaseWrapper wrapper) {
		// Counts rows whose groupId equals the model's and reports true for any count above zero.
		return new Select(Method.count()).from(DGroupSilentModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(DGroupSilentModel model) {
		ConditionGroup clause = ConditionGroup.clause();
		clause.and(DGroupSilentModel_Table.groupId.eq(model.getGroupId()));
		return clause;
	}

	@Override
	public final DGroupSilentModel newInstance() {
		return new DGroupSilentModel();
	}

	@Override
	public final BaseProperty getProperty(String name) {
		return DGroupSilentModel_Table.getProperty(name);
	}

}
