/*
 * Declares typed column handles for `ChatConversationCategory`, with readTime typed as Date, and
 * maps a column name to its handle for the adapter and for content provider lookups.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class ChatConversationCategoryModel_Table {

	public static final Property<String> id = new Property<String>(
			ChatConversationCategoryModel.class, "id");

	public static final Property<String> name = new Property<String>(
			ChatConversationCategoryModel.class, "name");

	public static final Property<String> icon = new Property<String>(
			ChatConversationCategoryModel.class, "icon");

	public static final Property<java.util.Date> readTime = new Property<java.util.Date>(
			ChatConversationCategoryModel.class, "readTime");

	public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
		@Override
		public IProperty fromName(String name) {
			return ChatConversationCategoryModel_Table.getProperty(name);
		}
	};

	/**
	 * The order id, name, icon, readTime matches the insert queries and bind positions in the
	 * adapter; a new array is built on every call.
	 */
	public static final IProperty[] getAllColumnProperties() {
		return new IProperty[] { id, name, icon, readTime, };
	}

	public static BaseProperty getProperty(String columnName) {
		// Quoting first means "icon" and "`icon`" both return icon; any other name, including one
		// in a different case, reaches the default and throws.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
		case "`id`":
			return id;
		case "`name`":
			return name;
		case "`icon`":
			return icon;
		case "`readTime`":
			return readTime;
		default:
			throw new IllegalArgumentException(
					"Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}
}
