/*
 * Declares one typed DBFlow property per column of `GroupSilentModel` and resolves column names
 * back to those properties. The model's delete and getById build their conditions from these
 * fields, and the adapter and container rely on getAllColumnProperties and getProperty.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DGroupSilentModel_Table {

	/**
	 * Lets a DBFlow content provider turn a column name into its property by delegating to
	 * getProperty.
	 */
	public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
		@Override
		public IProperty fromName(String propertyName) {
			return getProperty(propertyName);
		}
	};

	public static final Property<String> groupId = new Property<>(DGroupSilentModel.class, "groupId");

	public static final Property<Boolean> groupDeleted = new Property<>(DGroupSilentModel.class, "groupDeleted");

	public static final IntProperty groupSilentStatus = new IntProperty(DGroupSilentModel.class, "groupSilentStatus");

	public static final LongProperty silentExpireTime = new LongProperty(DGroupSilentModel.class, "silentExpireTime");

	public static final LongProperty silentExpireIn = new LongProperty(DGroupSilentModel.class, "silentExpireIn");

	public static final Property<Boolean> allowedToSpeak = new Property<>(DGroupSilentModel.class, "allowedToSpeak");

	public static final LongProperty localTime = new LongProperty(DGroupSilentModel.class, "localTime");

	/**
	 * Returns a new array on each call, in the same column order as the insert queries.
	 */
	public static final IProperty[] getAllColumnProperties() {
		return new IProperty[] {groupId,groupDeleted,groupSilentStatus,silentExpireTime,silentExpireIn,allowedToSpeak,localTime};
	}

	public static BaseProperty getProperty(String columnName) {
		// Quoting first lets both groupId and `groupId` reach the same case label.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`groupId`": {
				return groupId;
			}
			case "`groupDeleted`": {
				return groupDeleted;
			}
			case "`groupSilentStatus`": {
				return groupSilentStatus;
			}
			case "`silentExpireTime`": {
				return silentExpireTime;
			}
			case "`silentExpireIn`": {
				return silentExpireIn;
			}
			case "`allowedToSpeak`": {
				return allowedToSpeak;
			}
			case "`localTime`": {
				return localTime;
			}
			default:
				// Any name outside these seven columns, including a column of another table,
				// throws here rather than returning null.
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
		}
	}

}
