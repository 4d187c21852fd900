/*
 * Mirrors the adapter for DBFlow model containers, where column values sit in a map keyed by
 * column name instead of in a DGroupSilentModel. The constructor registers each column's Java type
 * in columnMap, the bind methods read values out by name in the insert queries' column order,
 * loadFromCursor fills the map from a cursor, and toModel copies the map into a new model.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DGroupSilentModel_Container extends ModelContainerAdapter<DGroupSilentModel> {

	/**
	 * Fills columnMap with the seven column names and their Java types, using the same names the
	 * getters and put calls below use.
	 */
	public DGroupSilentModel_Container(DatabaseHolder holder) {
		columnMap.put("groupId", String.class);
		columnMap.put("groupDeleted", boolean.class);
		columnMap.put("groupSilentStatus", int.class);
		columnMap.put("silentExpireTime", long.class);
		columnMap.put("silentExpireIn", long.class);
		columnMap.put("allowedToSpeak", boolean.class);
		columnMap.put("localTime", long.class);
	}

	@Override
	public final Class<DGroupSilentModel> getModelClass() {
		return DGroupSilentModel.class;
	}

	@Override
	public final String getTableName() {
		return "`GroupSilentModel`";
	}

	@Override
	public final void bindToInsertValues(ContentValues values, ModelContainer<DGroupSilentModel, ?> model) {
		// Every lookup in this method uses the column name, as toModel does.
		String groupId = model.getStringValue("groupId");
		// A null groupId is written as SQL NULL so the key column is always present in the values.
		if (groupId != null) {
			values.put(DGroupSilentModel_Table.groupId.getCursorKey(), groupId);
		} else {
			values.putNull(DGroupSilentModel_Table.groupId.getCursorKey());
		}

		// Flags go in as boolean values here, whereas bindToInsertStatement turns them into 1 or
		// 0.
		values.put(DGroupSilentModel_Table.groupDeleted.getCursorKey(), model.getBoolValue("groupDeleted"));
		values.put(DGroupSilentModel_Table.groupSilentStatus.getCursorKey(), model.getIntValue("groupSilentStatus"));
		values.put(DGroupSilentModel_Table.silentExpireTime.getCursorKey(), model.getLngValue("silentExpireTime"));
		values.put(DGroupSilentModel_Table.silentExpireIn.getCursorKey(), model.getLngValue("silentExpireIn"));
		values.put(DGroupSilentModel_Table.allowedToSpeak.getCursorKey(), model.getBoolValue("allowedToSpeak"));
		values.put(DGroupSilentModel_Table.localTime.getCursorKey(), model.getLngValue("localTime"));
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues, ModelContainer<DGroupSilentModel, ?> model) {
		// Updates share the insert binding, so every column, key included, is written.
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, ModelContainer<DGroupSilentModel, ?> model, int start) {
		// Positions start+1 to start+7 follow the column order of the adapter's insert query, with
		// groupId first.
		String groupId = model.getStringValue("groupId");
		if (groupId != null) {
			sqLiteStatement.bindString(start + 1, groupId);
		} else {
			sqLiteStatement.bindNull(start + 1);
		}

		// getBoolValue results become 1 or 0 because these columns are bound as longs.
		sqLiteStatement.bindLong(start + 2, model.getBoolValue("groupDeleted") ? 1L : 0L);
		sqLiteStatement.bindLong(start + 3, model.getIntValue("groupSilentStatus"));
		sqLiteStatement.bindLong(start + 4, model.getLngValue("silentExpireTime"));
		sqLiteStatement.bindLong(start + 5, model.getLngValue("silentExpireIn"));
		sqLiteStatement.bindLong(start + 6, model.getBoolValue("allowedToSpeak") ? 1L: 0L);
		sqLiteStatement.bindLong(start + 7, model.getLngValue("localTime"));
	}

	@Override
	public final void bindToStatement(DatabaseStatement sqLiteStatement, ModelContainer<DGroupSilentModel, ?> model) {
		bindToInsertStatement(sqLiteStatement, model, 0);
	}

	@Override
	public final boolean exists(ModelContainer<DGroupSilentModel, ?> model, DatabaseWrapper wrapper) {
		// True when at least one row has the container's groupId.
		return new Select(Method.count()).from(DGroupSilentModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(ModelContainer<DGroupSilentModel, ?> model) {
		ConditionGroup clause = ConditionGroup.clause();
		// The key clause also reads groupId by its column name.
		clause.and(DGroupSilentModel_Table.groupId.eq(model.getStringValue("groupId")));
		return clause;
	}

	@Override
	public final DGroupSilentModel toModel(ModelContainer<DGroupSilentModel, ?> modelModelContainer) {
		// A new model is built on each call and filled field by field from the container's values.
		DGroupSilentModel model = new DGroupSilentModel();
		model.setGroupId(modelModelContainer.getStringValue("groupId"));
		model.setGroupDeleted(modelModelContainer.getBoolValue("groupDeleted"));
		model.setGroupSilentStatus(modelModelContainer.getIntValue("groupSilentStatus"));
		model.setSilentExpireTime(modelModelContainer.getLngValue("silentExpireTime"));
		model.setSilentExpireIn(modelModelContainer.getLngValue("silentExpireIn"));
		model.setAllowedToSpeak(modelModelContainer.getBoolValue("allowedToSpeak"));
		model.setLocalTime(modelModelContainer.getLngValue("localTime"));
		return model;
	}

	@Override
	public final void loadFromCursor(Cursor cursor, ModelContainer<DGroupSilentModel, ?> model) {
		// A missing column or NULL cell calls putDefault for that name instead of keeping any
		// earlier entry; which default is stored is left to ModelContainer.
		int index_groupId = cursor.getColumnIndex("groupId");
		if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
			model.put("groupId", cursor.getString(index_groupId));
		} else {
			model.putDefault("groupId");
		}
		int index_groupDeleted = cursor.getColumnIndex("groupDeleted");
		if (index_groupDeleted != -1 && !cursor.isNull(index_groupDeleted)) {
			// Flag columns are stored as the raw int from the cursor, with no conversion to true
			// or false here.
			model.put("groupDeleted", cursor.getInt(index_groupDeleted));
		} else {
			model.putDefault("groupDeleted");
		}
		int index_groupSilentStatus = cursor.getColumnIndex("groupSilentStatus");
		if (index_groupSilentStatus != -1 && !cursor.isNull(index_groupSilentStatus)) {
			model.put("groupSilentStatus", cursor.getInt(index_groupSilentStatus));
		} else {
			model.putDefault("groupSilentStatus");
		}
		int index_silentExpireTime = cursor.getColumnIndex("silentExpireTime");
		if (index_silentExpireTime != -1 && !cursor.isNull(index_silentExpireTime)) {
			model.put("silentExpireTime", cursor.getLong(index_silentExpireTime));
		} else {
			model.putDefault("silentExpireTime");
		}
		int index_silentExpireIn = cursor.getColumnIndex("silentExpireIn");
		if (index_silentExpireIn != -1 && !cursor.isNull(index_silentExpireIn)) {
			model.put("silentExpireIn", cursor.getLong(index_silentExpireIn));
		} else {
			model.putDefault("silentExpireIn");
		}
		int index_allowedToSpeak = cursor.getColumnIndex("allowedToSpeak");
		if (index_allowedToSpeak != -1 && !cursor.isNull(index_allowedToSpeak)) {
			model.put("allowedToSpeak", cursor.getInt(index_allowedToSpeak));
		} else {
			model.putDefault("allowedToSpeak");
		}
		int index_localTime = cursor.getColumnIndex("localTime");
		if (index_localTime != -1 && !cursor.isNull(index_localTime)) {
			model.put("localTime", cursor.getLong(index_localTime));
		} else {
			model.putDefault("localTime");
		}
	}

	@Override
	public final ForeignKeyContainer<DGroupSilentModel> toForeignKeyContainer(DGroupSilentModel model) {
		// The foreign-key container carries only groupId, the single primary-key column, and none
		// of the other six fields.
		ForeignKeyContainer<DGroupSilentModel> foreignKeyContainer = new ForeignKeyContainer<>(DGroupSilentModel.class);
		foreignKeyContainer.put(DGroupSilentModel_Table.groupId, model.getGroupId());
		return foreignKeyContainer;
	}

}
