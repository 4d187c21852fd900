/*
 * Copies ChatConversationCategoryModel fields to and from the `ChatConversationCategory` table,
 * reading and writing the model's fields directly. The three string columns bind as text. readTime
 * is converted to a Long through the holder's Date converter and stored as INTEGER. The SQL
 * strings fix the column order id, name, icon, readTime, which the statement binders follow by
 * position. id is the primary key that exists and getPrimaryConditionClause use.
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

public final class ChatConversationCategoryModel_Adapter extends
		ModelAdapter<ChatConversationCategoryModel> {

	/**
	 * Set once in the constructor and used by every bind and load of readTime; the cast fails with
	 * ClassCastException if the holder's converter for Date is some other type.
	 */
	private final DateConverter global_typeConverterDateConverter;

	public ChatConversationCategoryModel_Adapter(DatabaseHolder holder) {
		global_typeConverterDateConverter = (DateConverter) holder
				.getTypeConverterForClass(Date.class);
	}

	@Override
	public final Class<ChatConversationCategoryModel> getModelClass() {
		return ChatConversationCategoryModel.class;
	}

	@Override
	public final String getTableName() {
		return "`ChatConversationCategory`";
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ChatConversationCategoryModel_Table.getAllColumnProperties();
	}

	@Override
	public final void bindToInsertValues(ContentValues contentValues,
			ChatConversationCategoryModel model) {
		if (model.id != null) {
			contentValues.put(
					ChatConversationCategoryModel_Table.id.getCursorKey(),
					model.id);
		} else {
			contentValues.putNull(ChatConversationCategoryModel_Table.id
					.getCursorKey());
		}

		if (model.name != null) {
			contentValues.put(
					ChatConversationCategoryModel_Table.name.getCursorKey(),
					model.name);
		} else {
			contentValues.putNull(ChatConversationCategoryModel_Table.name
					.getCursorKey());
		}

		if (model.icon != null) {
			contentValues.put(
					ChatConversationCategoryModel_Table.icon.getCursorKey(),
					model.icon);
		} else {
			contentValues.putNull(ChatConversationCategoryModel_Table.icon
					.getCursorKey());
		}

		// A null readTime is written as 0 rather than NULL, so every row written through this
		// adapter gets a number in that column.
		java.lang.Long dBValueio = model.readTime != null ? global_typeConverterDateConverter
				.getDBValue(model.readTime) : null;
		if (dBValueio != null) {
			contentValues.put(
					ChatConversationCategoryModel_Table.readTime.getCursorKey(),
					dBValueio);
		} else {
			contentValues.put(
					ChatConversationCategoryModel_Table.readTime.getCursorKey(),
					0);
		}
	}

	@Override
	public final void bindToContentValues(ContentValues contentValues,
			ChatConversationCategoryModel model) {
		bindToInsertValues(contentValues, model);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement,
			ChatConversationCategoryModel model, int start) {
		// Positions start + 1 to start + 4 follow the column list in the insert queries: with
		// start 0, id is placeholder 1 and readTime is placeholder 4.
		if (model.id != null) {
			statement.bindString(start + 1, model.id);
		} else {
			statement.bindNull(start + 1);
		}

		if (model.name != null) {
			statement.bindString(start + 2, model.name);
		} else {
			statement.bindNull(start + 2);
		}

		if (model.icon != null) {
			statement.bindString(start + 3, model.icon);
		} else {
			statement.bindNull(start + 3);
		}

		// Same rule as the ContentValues path: a null readTime binds 0 to parameter start + 4.
		java.lang.Long dBValueio = model.readTime != null ? global_typeConverterDateConverter
				.getDBValue(model.readTime) : null;
		if (dBValueio != null) {
			statement.bindLong(start + 4, dBValueio);
		} else {
			statement.bindLong(start + 4, 0);
		}

	}

	@Override
	public final void bindToStatement(DatabaseStatement statement,
			ChatConversationCategoryModel model) {
		bindToInsertStatement(statement, model, 0);
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `ChatConversationCategory`(`id`,`name`,`icon`,`readTime`) VALUES (?,?,?,?)";
	}

	@Override
	public final String getCompiledStatementQuery() {
		return "INSERT INTO `ChatConversationCategory`(`id`,`name`,`icon`,`readTime`) VALUES (?,?,?,?)";
	}

	@Override
	public final String getInsertOrReplaceStatementQuery() {
		// OR REPLACE removes any existing row with the same id before inserting, so saving twice
		// with one id leaves a single row.
		return "INSERT OR REPLACE INTO `ChatConversationCategory`(`id`,`name`,`icon`,`readTime`) VALUES (?,?,?,?)";
	}

	@Override
	public final String getCreationQuery() {
		// id is TEXT and the only primary key column; readTime holds the Long produced by the Date
		// converter.
		return "CREATE TABLE IF NOT EXISTS `ChatConversationCategory`(`id` TEXT,`name` TEXT,`icon` TEXT,`readTime` INTEGER, PRIMARY KEY(`id`));";
	}

	@Override
	public final void loadFromCursor(Cursor cursor,
			ChatConversationCategoryModel model) {
		// Every field is assigned in both branches, so a reused model does not keep an old value
		// when a column is missing or NULL.
		final int indexid = cursor.getColumnIndex("id");
		if (indexid != -1 && !cursor.isNull(indexid)) {
			model.id = cursor.getString(indexid);
		} else {
			model.id = null;
		}

		final int indexname = cursor.getColumnIndex("name");
		if (indexname != -1 && !cursor.isNull(indexname)) {
			model.name = cursor.getString(indexname);
		} else {
			model.name = null;
		}

		final int indexicon = cursor.getColumnIndex("icon");
		if (indexicon != -1 && !cursor.isNull(indexicon)) {
			model.icon = cursor.getString(indexicon);
		} else {
			model.icon = null;
		}

		final int indexreadTime = cursor.getColumnIndex("readTime");
		// A stored 0 is not NULL, so it goes through the converter like any other value.
		if (indexreadTime != -1 && !cursor.isNull(indexreadTime)) {
			model.readTime = global_typeConverterDateConverter
					.getModelValue(cursor.getLong(indexreadTime));
		} else {
			model.readTime = null;
		}

	}

	@Override
	public final boolean exists(ChatConversationCategoryModel model,
			DatabaseWrapper wrapper) {
		// Counts rows matching the id clause on every call; true means at least one row has this
		// model's id.
		return new Select(Method.count())
				.from(ChatConversationCategoryModel.class)
				.where(getPrimaryConditionClause(model)).count(wrapper) > 0;
	}

	@Override
	public final ConditionGroup getPrimaryConditionClause(
			ChatConversationCategoryModel model) {
		ConditionGroup clause = ConditionGroup.clause();
		clause.and(ChatConversationCategoryModel_Table.id.eq(model.id));
		return clause;
	}

	@Override
	public final ChatConversationCategoryModel newInstance() {
		return new ChatConversationCategoryModel();
	}

	@Override
	public final BaseProperty getProperty(String name) {
		// Delegates to the table class, so an unknown name throws IllegalArgumentException there.
		return ChatConversationCategoryModel_Table.getProperty(name);
	}

}
