/*
 * Declares one typed Property per RobotsModel column. The container adapter uses these for
 * ContentValues keys, and queries use them to build conditions such as id.eq.
 * getAllColumnProperties lists all eleven columns in the same order that RobotsModel_Container
 * binds statement parameters. getProperty resolves a column name back to its Property, and
 * PROPERTY_CONVERTER exposes that lookup to content-provider code.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class RobotsModel_Table {
    public static final Property<String> id = new Property<String>(RobotsModel.class, "id");

    public static final Property<String> name = new Property<String>(RobotsModel.class, "name");

    public static final Property<String> icon = new Property<String>(RobotsModel.class, "icon");

    public static final Property<String> creator = new Property<String>(RobotsModel.class, "creator");

    public static final Property<String> groupId = new Property<String>(RobotsModel.class, "groupId");

    public static final Property<String> groupName = new Property<String>(RobotsModel.class, "groupName");

    public static final Property<String> sourceId = new Property<String>(RobotsModel.class, "sourceId");

    public static final Property<String> sourceName = new Property<String>(RobotsModel.class, "sourceName");

    public static final Property<String> sourceIcon = new Property<String>(RobotsModel.class, "sourceIcon");

    public static final Property<String> webhookLink = new Property<String>(RobotsModel.class, "webhookLink");

    /**
     * The only Boolean-typed column; the container stores it in SQLite as 1 or 0.
     */
    public static final Property<Boolean> messagePush = new Property<Boolean>(RobotsModel.class, "messagePush");

    /**
     * Builds a new array on each call, in the table's column order, so a caller that changes the
     * array does not affect other callers.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, name, icon, creator, groupId, groupName, sourceId, sourceName, sourceIcon, webhookLink, messagePush};
    }

    /**
     * Delegates to getProperty, so an unknown column name makes fromName throw instead of
     * returning null.
     */
    public final static BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return RobotsModel_Table.getProperty(name);
        }

    };

    /**
     * quoteIfNeeded wraps a bare name in backticks, so "groupId" and "`groupId`" both reach the
     * groupId case. Matching is case-sensitive, so "groupid" falls through to the exception.
     */
    public static BaseProperty getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`name`": {
                return name;
            }
            case "`icon`": {
                return icon;
            }
            case "`creator`": {
                return creator;
            }
            case "`groupId`": {
                return groupId;
            }
            case "`groupName`": {
                return groupName;
            }
            case "`sourceId`": {
                return sourceId;
            }
            case "`sourceName`": {
                return sourceName;
            }
            case "`sourceIcon`": {
                return sourceIcon;
            }
            case "`webhookLink`": {
                return webhookLink;
            }
            case "`messagePush`": {
                return messagePush;
            }
            // Any name outside the eleven columns throws IllegalArgumentException rather than
            // returning null.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
