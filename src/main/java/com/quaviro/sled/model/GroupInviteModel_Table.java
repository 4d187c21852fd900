/*
 * Declares the typed column properties of the GroupInvite table, which are used to build query
 * conditions and ContentValues keys, and maps a column name back to its property.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class GroupInviteModel_Table {

    /**
     * Each property names one column of GroupInviteModel; the container reads its cursor key and
     * builds equality conditions from these.
     */
    public static final Property<String> groupId = new Property(GroupInviteModel.class, "groupId");
    public static final Property<String> senderId = new Property(GroupInviteModel.class, "senderId");
    public static final Property<String> receiverId = new Property(GroupInviteModel.class, "receiverId");
    public static final Property<String> groupName = new Property(GroupInviteModel.class, "groupName");
    public static final Property<String> senderName = new Property(GroupInviteModel.class, "senderName");
    public static final Property<String> receiverName = new Property(GroupInviteModel.class, "receiverName");
    public static final Property<String> content = new Property(GroupInviteModel.class, "content");
    public static final Property<Date> createdDate = new Property(GroupInviteModel.class, "createdDate");
    public static final Property<Boolean> isDeleted = new Property(GroupInviteModel.class, "isDeleted");
    /**
     * status is an IntProperty, which gives it integer-specific query operations; the other
     * columns use the generic Property.
     */
    public static final IntProperty status = new IntProperty(GroupInviteModel.class, "status");

    public static final IProperty[] getAllColumnProperties() {
        // The array lists the columns in the same order the container binds them to statement
        // parameters.
        return new IProperty[]{groupId, senderId, receiverId, groupName, senderName, receiverName, content, createdDate, isDeleted, status};
    }

    /**
     * Lets a content provider resolve a column name to its property by delegating to getProperty.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return getProperty(columnName);
        }
    };

    public static BaseProperty getProperty(String columnName) {
        // The name is first brought to its backtick-quoted form, so that a plain name such as
        // groupId and an already quoted one both reach the matching case.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`groupId`":
                return groupId;
            case "`senderId`":
                return senderId;
            case "`receiverId`":
                return receiverId;
            case "`groupName`":
                return groupName;
            case "`senderName`":
                return senderName;
            case "`receiverName`":
                return receiverName;
            case "`content`":
                return content;
            case "`createdDate`":
                return createdDate;
            case "`isDeleted`":
                return isDeleted;
            case "`status`":
                return status;
            // A name that matches none of the ten columns, even after quoting, throws instead of
            // returning null.
            default : throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

}
