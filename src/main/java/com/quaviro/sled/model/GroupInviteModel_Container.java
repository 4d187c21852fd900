/*
 * Maps GroupInviteModel data held in a keyed ModelContainer to and from the GroupInvite table
 * through DBFlow's container adapter. The constructor records the Java type of each column in
 * columnMap and takes the Date converter from the database holder. The write paths read every
 * value from the container by column name, turn createdDate into a Long, and write absent strings
 * and dates as explicit NULLs. loadFromCursor fills a container from a row, turning the stored
 * Long back into a Date, and toModel copies the container's values onto a new model. groupId,
 * senderId and receiverId together act as the row key in exists, getPrimaryConditionClause and
 * toForeignKeyContainer.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public class GroupInviteModel_Container extends ModelContainerAdapter<GroupInviteModel> {

    /**
     * Converts createdDate between a Date and the Long kept in the database; it is set once in the
     * constructor and shared by both binding paths and by loadFromCursor.
     */
    private final DateConverter global_typeConverterDateConverter;

    /**
     * The names put into columnMap must match the keys used with getStringValue, getValue and put
     * below, because the container stores and finds values by these exact strings; each entry
     * pairs a column with the Java type its value has in the model.
     */
    public GroupInviteModel_Container(DatabaseHolder holder) {
        columnMap.put("groupId", String.class);
        columnMap.put("senderId", String.class);
        columnMap.put("receiverId", String.class);
        columnMap.put("groupName", String.class);
        columnMap.put("senderName", String.class);
        columnMap.put("receiverName", String.class);
        columnMap.put("content", String.class);
        columnMap.put("createdDate", Date.class);
        columnMap.put("isDeleted", boolean.class);
        columnMap.put("status", int.class);
        // The cast assumes the holder registered a DateConverter for Date; a converter of any
        // other type for Date makes this constructor throw ClassCastException.
        global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<GroupInviteModel> getModelClass() {
        return GroupInviteModel.class;
    }

    @Override
    public final String getTableName() {
        return "`GroupInvite`";
    }

    /**
     * Writes all ten columns into ContentValues under the cursor keys from GroupInviteModel_Table.
     * A null string is written with putNull rather than skipped, so every key is present and the
     * column is set to NULL instead of being left out of the insert.
     */
    @Override
    public final void bindToInsertValues(ContentValues values,
            ModelContainer<GroupInviteModel, ?> container) {
        String groupIdContainerValue = container.getStringValue("groupId");
        if (groupIdContainerValue != null) {
            values.put(GroupInviteModel_Table.groupId.getCursorKey(), groupIdContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.groupId.getCursorKey());
        }
        String senderIdContainerValue = container.getStringValue("senderId");
        if (senderIdContainerValue != null) {
            values.put(GroupInviteModel_Table.senderId.getCursorKey(), senderIdContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.senderId.getCursorKey());
        }
        String receiverIdContainerValue = container.getStringValue("receiverId");
        if (receiverIdContainerValue != null) {
            values.put(GroupInviteModel_Table.receiverId.getCursorKey(), receiverIdContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.receiverId.getCursorKey());
        }
        String groupNameContainerValue = container.getStringValue("groupName");
        if (groupNameContainerValue != null) {
            values.put(GroupInviteModel_Table.groupName.getCursorKey(), groupNameContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.groupName.getCursorKey());
        }
        String senderNameContainerValue = container.getStringValue("senderName");
        if (senderNameContainerValue != null) {
            values.put(GroupInviteModel_Table.senderName.getCursorKey(), senderNameContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.senderName.getCursorKey());
        }
        String receiverNameContainerValue = container.getStringValue("receiverName");
        if (receiverNameContainerValue != null) {
            values.put(GroupInviteModel_Table.receiverName.getCursorKey(), receiverNameContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.receiverName.getCursorKey());
        }
        String contentContainerValue = container.getStringValue("content");
        if (contentContainerValue != null) {
            values.put(GroupInviteModel_Table.content.getCursorKey(), contentContainerValue);
        } else {
            values.putNull(GroupInviteModel_Table.content.getCursorKey());
        }
        // A null date gives a null Long, which is stored as SQL NULL and read back as no date.
        Long conveter = global_typeConverterDateConverter.getDBValue((Date) container.getValue("createdDate"));
        if (conveter != null) {
            values.put(GroupInviteModel_Table.createdDate.getCursorKey(), conveter);
        } else {
            values.putNull(GroupInviteModel_Table.createdDate.getCursorKey());
        }
        // isDeleted and status are read as primitives, so they are always written with a value and
        // never as NULL.
        values.put(GroupInviteModel_Table.isDeleted.getCursorKey(), container.getBoolValue("isDeleted"));
        values.put(GroupInviteModel_Table.status.getCursorKey(), container.getIntValue("status"));
    }

    @Override
    public final void bindToContentValues(ContentValues values,
            ModelContainer<GroupInviteModel, ?> container) {
        // Updates reuse the insert mapping, so an update writes all ten columns, the three key
        // columns included.
        bindToInsertValues(values, container);
    }

    /**
     * Binds the ten columns in the fixed order groupId, senderId, receiverId, groupName,
     * senderName, receiverName, content, createdDate, isDeleted, status, which must match the
     * column order of the statement being bound. Statement parameters are 1-based, so each column
     * goes to 1 + progress: with start 0, groupId is parameter 1 and status is parameter 10; with
     * start 2, they are 3 and 12.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement,
            ModelContainer<GroupInviteModel, ?> container, int start) {
        // progress counts the columns already bound and is advanced after each one; moving a
        // column block without its increment would shift every later parameter.
        int progress = start;
        String groupIdContainerValue = container.getStringValue("groupId");
        if (groupIdContainerValue != null) {
            statement.bindString(1 + progress, groupIdContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String senderIdContainerValue = container.getStringValue("senderId");
        if (senderIdContainerValue != null) {
            statement.bindString(1 + progress, senderIdContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String receiverIdContainerValue = container.getStringValue("receiverId");
        if (receiverIdContainerValue != null) {
            statement.bindString(1 + progress, receiverIdContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String groupNameContainerValue = container.getStringValue("groupName");
        if (groupNameContainerValue != null) {
            statement.bindString(1 + progress, groupNameContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String senderNameContainerValue = container.getStringValue("senderName");
        if (senderNameContainerValue != null) {
            statement.bindString(1 + progress, senderNameContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String receiverNameContainerValue = container.getStringValue("receiverName");
        if (receiverNameContainerValue != null) {
            statement.bindString(1 + progress, receiverNameContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        String contentContainerValue = container.getStringValue("content");
        if (contentContainerValue != null) {
            statement.bindString(1 + progress, contentContainerValue);
        } else {
            statement.bindNull(1 + progress);
        }
        progress++;
        Long conveter = global_typeConverterDateConverter.getDBValue((Date) container.getValue("createdDate"));
        if (conveter != null) {
            statement.bindLong(1 + progress, conveter);
        } else {
            // Same rule as the ContentValues path: a missing date is bound as NULL.
            statement.bindNull(1 + progress);
        }
        progress++;
        // The boolean is stored as an integer, 1 for true and 0 for false.
        statement.bindLong(1 + progress, container.getBoolValue("isDeleted") ? 1 : 0);
        progress++;
        statement.bindLong(1 + progress, container.getIntValue("status"));
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement,
            ModelContainer<GroupInviteModel, ?> container) {
        // Binds from parameter 1, for statements whose first ten parameters are these columns.
        bindToInsertStatement(statement, container, 0);
    }

    @Override
    public final boolean exists(ModelContainer<GroupInviteModel, ?> model, DatabaseWrapper wrapper) {
        // Runs a COUNT over rows matching the container's three key columns and reports true when
        // at least one row matches.
        return new Select(Method.count()).from(GroupInviteModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(
            ModelContainer<GroupInviteModel, ?> container) {
        // The key is composite: a row matches only when groupId, senderId and receiverId all equal
        // the container's values, joined with AND.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(GroupInviteModel_Table.groupId.eq(container.getStringValue("groupId")));
        clause.and(GroupInviteModel_Table.senderId.eq(container.getStringValue("senderId")));
        clause.and(GroupInviteModel_Table.receiverId.eq(container.getStringValue("receiverId")));
        return clause;
    }

    @Override
    public final GroupInviteModel toModel(ModelContainer<GroupInviteModel, ?> container) {
        // Builds a new model from the container on each call. No database access happens here, so
        // the container must already hold the values, for example from loadFromCursor.
        GroupInviteModel groupInviteModel = new GroupInviteModel();
        groupInviteModel.groupId = container.getStringValue("groupId");
        groupInviteModel.senderId = container.getStringValue("senderId");
        groupInviteModel.receiverId = container.getStringValue("receiverId");
        groupInviteModel.groupName = container.getStringValue("groupName");
        groupInviteModel.senderName = container.getStringValue("senderName");
        groupInviteModel.receiverName = container.getStringValue("receiverName");
        groupInviteModel.content = container.getStringValue("content");
        // loadFromCursor stores createdDate already converted to a Date, so it is taken as is.
        groupInviteModel.createdDate = (Date) container.getValue("createdDate");
        // loadFromCursor stores isDeleted as the int from cursor.getInt, so this read depends on
        // getBoolValue accepting that stored int.
        groupInviteModel.isDeleted = container.getBoolValue("isDeleted");
        groupInviteModel.status = container.getIntValue("status");
        return groupInviteModel;
    }

    /**
     * Cursor.getColumnIndex returns -1 when the query did not select a column, so each column is
     * guarded against both absence and SQL NULL. Either case calls putDefault for that key instead
     * of reading the cursor, which lets a partial projection load without error.
     */
    @Override
    public final void loadFromCursor(Cursor cursor,
            ModelContainer<GroupInviteModel, ?> modelContainer) {
        int columnIndexgroupId = cursor.getColumnIndex("groupId");
        if (columnIndexgroupId != -1 && !cursor.isNull(columnIndexgroupId)) {
            modelContainer.put("groupId", cursor.getString(columnIndexgroupId));
        } else {
            modelContainer.putDefault("groupId");
        }
        int columnIndexsenderId = cursor.getColumnIndex("senderId");
        if (columnIndexsenderId != -1 && !cursor.isNull(columnIndexsenderId)) {
            modelContainer.put("senderId", cursor.getString(columnIndexsenderId));
        } else {
            modelContainer.putDefault("senderId");
        }
        int columnIndexreceiverId = cursor.getColumnIndex("receiverId");
        if (columnIndexreceiverId != -1 && !cursor.isNull(columnIndexreceiverId)) {
            modelContainer.put("receiverId", cursor.getString(columnIndexreceiverId));
        } else {
            modelContainer.putDefault("receiverId");
        }
        int columnIndexgroupName = cursor.getColumnIndex("groupName");
        if (columnIndexgroupName != -1 && !cursor.isNull(columnIndexgroupName)) {
            modelContainer.put("groupName", cursor.getString(columnIndexgroupName));
        } else {
            modelContainer.putDefault("groupName");
        }
        int columnIndexsenderName = cursor.getColumnIndex("senderName");
        if (columnIndexsenderName != -1 && !cursor.isNull(columnIndexsenderName)) {
            modelContainer.put("senderName", cursor.getString(columnIndexsenderName));
        } else {
            modelContainer.putDefault("senderName");
        }
        int columnIndexreceiverName = cursor.getColumnIndex("receiverName");
        if (columnIndexreceiverName != -1 && !cursor.isNull(columnIndexreceiverName)) {
            modelContainer.put("receiverName", cursor.getString(columnIndexreceiverName));
        } else {
            modelContainer.putDefault("receiverName");
        }
        int columnIndexcontent = cursor.getColumnIndex("content");
        if (columnIndexcontent != -1 && !cursor.isNull(columnIndexcontent)) {
            modelContainer.put("content", cursor.getString(columnIndexcontent));
        } else {
            modelContainer.putDefault("content");
        }
        int columnIndexcreatedDate = cursor.getColumnIndex("createdDate");
        if (columnIndexcreatedDate != -1 && !cursor.isNull(columnIndexcreatedDate)) {
            // The stored Long is turned back into a Date here, undoing the conversion made when
            // binding.
            modelContainer.put("createdDate", global_typeConverterDateConverter.getModelValue(cursor.getLong(columnIndexcreatedDate)));
        } else {
            modelContainer.putDefault("createdDate");
        }
        int columnIndexisDeleted = cursor.getColumnIndex("isDeleted");
        if (columnIndexisDeleted != -1 && !cursor.isNull(columnIndexisDeleted)) {
            modelContainer.put("isDeleted", cursor.getInt(columnIndexisDeleted));
        } else {
            modelContainer.putDefault("isDeleted");
        }
        int columnIndexstatus = cursor.getColumnIndex("status");
        if (columnIndexstatus != -1 && !cursor.isNull(columnIndexstatus)) {
            modelContainer.put("status", cursor.getInt(columnIndexstatus));
        } else {
            modelContainer.putDefault("status");
        }
    }

    @Override
    public final ForeignKeyContainer<GroupInviteModel> toForeignKeyContainer(
            GroupInviteModel model) {
        // Carries only the three key columns, which is enough for another table to refer to this
        // invite row.
        ForeignKeyContainer<GroupInviteModel> foreignKeyContainer = new ForeignKeyContainer(GroupInviteModel.class);
        foreignKeyContainer.put(GroupInviteModel_Table.groupId, model.groupId);
        foreignKeyContainer.put(GroupInviteModel_Table.senderId, model.senderId);
        foreignKeyContainer.put(GroupInviteModel_Table.receiverId, model.receiverId);
        return foreignKeyContainer;
    }
}
