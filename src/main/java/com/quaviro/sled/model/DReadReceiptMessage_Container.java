/*
 * Lets DBFlow read and write read receipts through a ModelContainer, a key-value holder addressed
 * by column name, instead of a model object. The constructor records each column's Java type in
 * columnMap and fetches the Date converter. loadFromCursor fills the container from a row,
 * converting the two integer times to Date, and toModel copies those entries into a new model. The
 * bind methods work in the other direction: they pull each value from the container by name and
 * write it in the column order of the insert SQL. exists and getPrimaryConditionClause address a
 * row by its msgId and userId pair.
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

public class DReadReceiptMessage_Container extends ModelContainerAdapter<DReadReceiptMessage> {
    /**
     * Converts stored longs to Date in loadFromCursor and Dates to longs in the bind methods.
     */
    private final DateConverter global_typeConverterDateConverter;

    public DReadReceiptMessage_Container(DatabaseHolder holder) {
        // Records the type expected under each column key. isReaded is recorded as boolean,
        // although loadFromCursor stores the raw integer read from the cursor.
        columnMap.put("msgId", String.class);
        columnMap.put("userId", String.class);
        columnMap.put("userName", String.class);
        columnMap.put("isReaded", boolean.class);
        columnMap.put("readTime", Date.class);
        columnMap.put("createTime", Date.class);
        global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<DReadReceiptMessage> getModelClass() {
        return DReadReceiptMessage.class;
    }

    @Override
    public final String getTableName() {
        return "`ReadReceiptMessage`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        // Every value here is read with its column name, the same keys toModel and loadFromCursor
        // use.
        String modelContainermsgId = modelContainer.getStringValue("msgId");
        if (modelContainermsgId != null) {
            values.put(DReadReceiptMessage_Table.msgId.getCursorKey(), modelContainermsgId);
        } else {
            values.putNull(DReadReceiptMessage_Table.msgId.getCursorKey());
        }
        String modelContaineruserId = modelContainer.getStringValue("userId");
        if (modelContaineruserId != null) {
            values.put(DReadReceiptMessage_Table.userId.getCursorKey(), modelContaineruserId);
        } else {
            values.putNull(DReadReceiptMessage_Table.userId.getCursorKey());
        }
        String modelContaineruserName = modelContainer.getStringValue("userName");
        if (modelContaineruserName != null) {
            values.put(DReadReceiptMessage_Table.userName.getCursorKey(), modelContaineruserName);
        } else {
            values.putNull(DReadReceiptMessage_Table.userName.getCursorKey());
        }
        // Whatever getBoolValue yields is put as a Boolean; the statement path below binds 1 or 0
        // explicitly instead.
        values.put(DReadReceiptMessage_Table.isReaded.getCursorKey(), modelContainer.getBoolValue("isReaded"));
        // getValue is cast to Date before conversion, so the stored value under each date key must
        // be a Date or null or the cast throws ClassCastException.
        Long modelContainerreadTime = (Long) global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("readTime"));
        // A null converted value means the container held no date, so the column is written as
        // NULL.
        if (modelContainerreadTime != null) {
            values.put(DReadReceiptMessage_Table.readTime.getCursorKey(), modelContainerreadTime);
        } else {
            values.putNull(DReadReceiptMessage_Table.readTime.getCursorKey());
        }
        Long modelContainercreateTime = (Long) global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("createTime"));
        if (modelContainercreateTime != null) {
            values.put(DReadReceiptMessage_Table.createTime.getCursorKey(), modelContainercreateTime);
        } else {
            values.putNull(DReadReceiptMessage_Table.createTime.getCursorKey());
        }
    }

    /**
     * Updates write the same six columns as inserts.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Positions run from start + 1 to start + 6 in the column order of the insert SQL. With start
     * 0, msgId binds to 1 and createTime to 6.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DReadReceiptMessage, ?> modelContainer, int start) {
        String modelContainermsgId = modelContainer.getStringValue("msgId");
        if (modelContainermsgId != null) {
            statement.bindString(start + 1, modelContainermsgId);
        } else {
            statement.bindNull(start + 1);
        }
        String modelContaineruserId = modelContainer.getStringValue("userId");
        if (modelContaineruserId != null) {
            statement.bindString(start + 2, modelContaineruserId);
        } else {
            statement.bindNull(start + 2);
        }
        String modelContaineruserName = modelContainer.getStringValue("userName");
        if (modelContaineruserName != null) {
            statement.bindString(start + 3, modelContaineruserName);
        } else {
            statement.bindNull(start + 3);
        }
        // The boolean is turned into 1 or 0 here, matching what the model adapter binds.
        statement.bindLong(start + 4, modelContainer.getBoolValue("isReaded")?1L:0L);
        Long modelContainerreadTime = (Long) global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("readTime"));
        if (modelContainerreadTime != null) {
            statement.bindLong(start + 5, modelContainerreadTime);
        } else {
            statement.bindNull(start + 5);
        }
        Long modelContainercreateTime = (Long) global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("createTime"));
        if (modelContainercreateTime != null) {
            statement.bindLong(start + 6, modelContainercreateTime);
        } else {
            statement.bindNull(start + 6);
        }
    }

    /**
     * Offset 0 puts the six values on parameters 1 to 6.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Counts the rows matching the container's key pair through the given wrapper; any count above
     * zero means the receipt is already stored.
     */
    @Override
    public final boolean exists(ModelContainer<DReadReceiptMessage, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count())
                .from(DReadReceiptMessage.class)
                .where(getPrimaryConditionClause(modelContainer))
                .count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The condition is built from the values fetched under the column-name keys, matching what
        // the bind methods read.
        clause.and(DReadReceiptMessage_Table.msgId.eq((String)modelContainer.getStringValue("msgId")));
        clause.and(DReadReceiptMessage_Table.userId.eq((String)modelContainer.getStringValue("userId")));
        return clause;
    }

    /**
     * Builds a fresh model from the container's entries, one setter per column.
     */
    @Override
    public final DReadReceiptMessage toModel(ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        DReadReceiptMessage model = new DReadReceiptMessage();
        model.setMsgId((String)modelContainer.getStringValue("msgId"));
        model.setUserId((String)modelContainer.getStringValue("userId"));
        model.setUserName((String)modelContainer.getStringValue("userName"));
        // The isReaded key holds the integer that loadFromCursor stored, so this relies on
        // getBoolValue to turn it into a boolean.
        model.setReaded(modelContainer.getBoolValue("isReaded"));
        // The container already holds the Date that loadFromCursor converted, so it is taken as is.
        model.setReadTime((Date)modelContainer.getValue("readTime"));
        model.setCreateTime((Date)modelContainer.getValue("createTime"));
        return model;
    }

    /**
     * When a column is missing from the cursor (index -1) or holds SQL NULL, its key gets
     * putDefault instead of a value.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        int index_msgId = cursor.getColumnIndex("msgId");
        if (index_msgId != -1 && !cursor.isNull(index_msgId)) {
            modelContainer.put("msgId", cursor.getString(index_msgId));
        } else {
            modelContainer.putDefault("msgId");
        }
        int index_userId = cursor.getColumnIndex("userId");
        if (index_userId != -1 && !cursor.isNull(index_userId)) {
            modelContainer.put("userId", cursor.getString(index_userId));
        } else {
            modelContainer.putDefault("userId");
        }
        int index_userName = cursor.getColumnIndex("userName");
        if (index_userName != -1 && !cursor.isNull(index_userName)) {
            modelContainer.put("userName", cursor.getString(index_userName));
        } else {
            modelContainer.putDefault("userName");
        }
        int index_isReaded = cursor.getColumnIndex("isReaded");
        if (index_isReaded != -1 && !cursor.isNull(index_isReaded)) {
            // The raw integer is kept here; the boolean is produced only when the container is
            // read through getBoolValue.
            modelContainer.put("isReaded", cursor.getInt(index_isReaded));
        } else {
            modelContainer.putDefault("isReaded");
        }
        int index_readTime = cursor.getColumnIndex("readTime");
        if (index_readTime != -1 && !cursor.isNull(index_readTime)) {
            // Times are converted to Date at load, so toModel and the bind methods can cast them
            // straight back to Date.
            modelContainer.put("readTime", global_typeConverterDateConverter.getModelValue(cursor.getLong(index_readTime)));
        } else {
            modelContainer.putDefault("readTime");
        }
        int index_createTime = cursor.getColumnIndex("createTime");
        if (index_createTime != -1 && !cursor.isNull(index_createTime)) {
            modelContainer.put("createTime", global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createTime)));
        } else {
            modelContainer.putDefault("createTime");
        }
    }

    /**
     * Carries only the two primary-key columns, which is enough to refer to the row from
     * elsewhere.
     */
    @Override
    public final ForeignKeyContainer<DReadReceiptMessage> toForeignKeyContainer(DReadReceiptMessage model) {
        ForeignKeyContainer<DReadReceiptMessage> modelContainer = new ForeignKeyContainer<DReadReceiptMessage>(DReadReceiptMessage.class);
        modelContainer.put(DReadReceiptMessage_Table.msgId, model.getMsgId());
        modelContainer.put(DReadReceiptMessage_Table.userId, model.getUserId());
        return modelContainer;
    }
}
