/*
 * Holds the typed column properties for the SendPackage table and resolves a column name to its
 * property. getAllColumnProperties lists the columns in the same order as the adapter's insert
 * placeholders. PROPERTY_CONVERTER lets a content provider resolve names through getProperty.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DSendPackage_Table {

	public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter(){
		@Override
		public IProperty fromName(String name) {
			return DSendPackage_Table.getProperty(name);
		}
	};


	public static final Property<String> id = new Property<String>(DSendPackage.class, "id");

	public static final Property<String> packageModel = new Property<String>(DSendPackage.class, "packageModel");

	public static final Property<Date> createTime = new Property<Date>(DSendPackage.class, "createTime");

	public static final IProperty[] getAllColumnProperties() {
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new IProperty[]{

			id,
			packageModel,
			createTime
		};		
	}

	public static BaseProperty getProperty(String columnName) {
		// Quoting first lets both "id" and "`id`" match the backticked cases below; any other name
		// throws IllegalArgumentException.
		columnName = QueryBuilder.quoteIfNeeded(columnName);
		switch (columnName) {
			case "`id`": {
				return id;
			}
			case "`packageModel`": {
				return packageModel;
			}
			case "`createTime`": {
				return createTime;
			}
			default: {
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
			}
		}
	}
}
