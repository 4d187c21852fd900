/*
 * Maps BusinessConfigsModel data held in a DBFlow ModelContainer, keyed by column name, to and
 * from the `BusinessConfigs` table. The write paths read each of the six string columns from the
 * container and bind it into either ContentValues or statement parameters, turning a missing value
 * into SQL NULL. The read path copies cursor columns back into the container. toModel turns a
 * filled container into a plain BusinessConfigsModel, and exists and getPrimaryConditionClause
 * look rows up by id alone. Column objects come from BusinessConfigsModel_Table.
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

public class BusinessConfigsModel_Container extends ModelContainerAdapter<BusinessConfigsModel> {

    /**
     * Records each of the six column names with the String type in the inherited columnMap; these
     * keys must match the names that the methods below pass to getStringValue, put and putDefault.
     */
    public BusinessConfigsModel_Container(DatabaseHolder holder) {
        columnMap.put("id", String.class);
        columnMap.put("code", String.class);
        columnMap.put("name", String.class);
        columnMap.put("value", String.class);
        columnMap.put("securityLevel", String.class);
        columnMap.put("eCode", String.class);

    }

    @Override
    public final Class<BusinessConfigsModel> getModelClass() {
        return BusinessConfigsModel.class;
    }

    @Override
    public final String getTableName() {
        return "`BusinessConfigs`";
    }

    @Override
    public final void bindToInsertValues(ContentValues contentValues, ModelContainer<BusinessConfigsModel, ?> model) {
        // Each block reads one container key and writes it under that column's cursor key; a null
        // read puts an explicit NULL, so the ContentValues always ends up holding all six columns.
        final String stringValue = model.getStringValue("id");
        if (stringValue != null) {
            contentValues.put(BusinessConfigsModel_Table.id.getCursorKey(), stringValue );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.id.getCursorKey() );
        }

        // The key passed here is "code", so the stored value is whatever the container holds
        // under "code".
        final String stringValue1 = model.getStringValue("code");
        if (stringValue1 != null) {
            contentValues.put( BusinessConfigsModel_Table.code.getCursorKey(),  stringValue1 );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.code.getCursorKey() );
        }

        // Each non-id column is read under its own key, so name gets the container's "name" value.
        final String stringValue2 = model.getStringValue("name");
        if (stringValue2 != null) {
            contentValues.put( BusinessConfigsModel_Table.name.getCursorKey(),  stringValue2 );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.name.getCursorKey() );
        }

        final String stringValue3 = model.getStringValue("value");
        if (stringValue3 != null) {
            contentValues.put( BusinessConfigsModel_Table.value.getCursorKey(),  stringValue3 );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.value.getCursorKey() );
        }

        final String stringValue4 = model.getStringValue("securityLevel");
        if (stringValue4 != null) {
            contentValues.put( BusinessConfigsModel_Table.securityLevel.getCursorKey(),  stringValue4 );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.securityLevel.getCursorKey() );
        }

        final String stringValue5 = model.getStringValue("eCode");
        if (stringValue5 != null) {
            contentValues.put( BusinessConfigsModel_Table.eCode.getCursorKey(),  stringValue5 );
        } else {
            contentValues.putNull( BusinessConfigsModel_Table.eCode.getCursorKey() );
        }

    }

    /**
     * Updates and inserts share one mapping, so any change to bindToInsertValues changes both.
     */
    @Override
    public final void bindToContentValues(ContentValues contentValues, ModelContainer<BusinessConfigsModel, ?> model) {
        bindToInsertValues(contentValues, model);
    }

    /**
     * Parameters are 1-based and offset by start: with start 0, id binds to 1 and eCode to 6; with
     * start 3, id binds to 4 and eCode to 9. The order id, code, name, value, securityLevel, eCode
     * matches BusinessConfigsModel_Table.getAllColumnProperties.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement , ModelContainer<BusinessConfigsModel, ?> model, int start) {
        final String stringValue = model.getStringValue("id");
        if (stringValue != null) {
            statement.bindString(start + 1,  stringValue);
        } else {
            statement.bindNull( start  + 1);
        }

        // Uses the same keys as the ContentValues path, so parameters 2 to 6 each carry their own
        // column's value.
        final String stringValue1 = model.getStringValue("code");
        if (stringValue1 != null) {
            statement.bindString(start + 2,  stringValue1);
        } else {
            statement.bindNull( start  + 2);
        }

        final String stringValue2 = model.getStringValue("name");
        if (stringValue2 != null) {
            statement.bindString(start + 3,  stringValue2);
        } else {
            statement.bindNull( start  + 3);
        }

        final String stringValue3 = model.getStringValue("value");
        if (stringValue3 != null) {
            statement.bindString(start + 4,  stringValue3);
        } else {
            statement.bindNull( start  + 4);
        }

        final String stringValue4 = model.getStringValue("securityLevel");
        if (stringValue4 != null) {
            statement.bindString(start + 5,  stringValue4);
        } else {
            statement.bindNull( start  + 5);
        }

        final String stringValue5 = model.getStringValue("eCode");
        if (stringValue5 != null) {
            statement.bindString(start + 6,  stringValue5);
        } else {
            statement.bindNull( start  + 6);
        }

    }

    @Override
    public final void bindToStatement(DatabaseStatement statement , ModelContainer<BusinessConfigsModel, ?> model) {
        // Always binds from parameter 1, so the statement has to list these six columns first and
        // in this order.
        bindToInsertStatement(statement, model, 0);
    }

    @Override
    public final boolean exists(ModelContainer<BusinessConfigsModel, ?> model, DatabaseWrapper wrapper) {
        // Runs a COUNT query limited by the id clause against wrapper on every call and reports
        // true when at least one row matches.
        return new Select( Method.count())
            .from( BusinessConfigsModel.class )
             .where(getPrimaryConditionClause(model))
        .count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<BusinessConfigsModel, ?> model) {
        // A one-condition AND group, id equal to the container's id value; no other column takes
        // part, so rows are matched by id only.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and( BusinessConfigsModel_Table.id.eq( model.getStringValue("id") ));
        return clause;
    }

    /**
     * Like the binding methods, this reads each field under its own column name.
     */
    @Override
    public final BusinessConfigsModel toModel(ModelContainer<BusinessConfigsModel, ?> model) {
        // A fresh instance is filled on each call, so changes to the returned model do not flow
        // back into the container.
        BusinessConfigsModel businessConfigsModel = new  BusinessConfigsModel();
        businessConfigsModel.setId(model.getStringValue("id"));
        businessConfigsModel.setCode(model.getStringValue("code"));
        businessConfigsModel.setName(model.getStringValue("name"));
        businessConfigsModel.setValue(model.getStringValue("value"));
        businessConfigsModel.setSecurityLevel(model.getStringValue("securityLevel"));
        businessConfigsModel.setECode(model.getStringValue("eCode"));

        return businessConfigsModel;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<BusinessConfigsModel, ?> container) {
        // Columns are looked up by name rather than by position, so cursors with a different
        // column order or only some of the columns still load.
        final int indexid = cursor.getColumnIndex("id");
        if(indexid != -1 && !cursor.isNull(indexid)) {
            container.put("id", cursor.getString(indexid));
        } else {
            // putDefault runs both when the column is absent (index -1) and when it is SQL NULL,
            // so afterwards the container cannot tell those two cases apart.
            container.putDefault("id");
        }

        final int indexcode = cursor.getColumnIndex("code");
        if(indexcode != -1 && !cursor.isNull(indexcode)) {
            container.put("code", cursor.getString(indexcode));
        } else {
            container.putDefault("code");
        }

        final int indexname = cursor.getColumnIndex("name");
        if(indexname != -1 && !cursor.isNull(indexname)) {
            container.put("name", cursor.getString(indexname));
        } else {
            container.putDefault("name");
        }

        final int indexvalue = cursor.getColumnIndex("value");
        if(indexvalue != -1 && !cursor.isNull(indexvalue)) {
            container.put("value", cursor.getString(indexvalue));
        } else {
            container.putDefault("value");
        }

        final int indexsecurityLevel = cursor.getColumnIndex("securityLevel");
        if(indexsecurityLevel != -1 && !cursor.isNull(indexsecurityLevel)) {
            container.put("securityLevel", cursor.getString(indexsecurityLevel));
        } else {
            container.putDefault("securityLevel");
        }

        final int indexeCode = cursor.getColumnIndex("eCode");
        if(indexeCode != -1 && !cursor.isNull(indexeCode)) {
            container.put("eCode", cursor.getString(indexeCode));
        } else {
            container.putDefault("eCode");
        }

    }

    @Override
    public final ForeignKeyContainer<BusinessConfigsModel> toForeignKeyContainer(BusinessConfigsModel model) {
        // Only the id is copied, so the returned container refers to the row by its id and carries
        // none of the other five columns.
        ForeignKeyContainer<BusinessConfigsModel> foreignKeyContainer = new ForeignKeyContainer<>(BusinessConfigsModel.class);
        foreignKeyContainer.put(BusinessConfigsModel_Table.id, model.getId());
        return foreignKeyContainer;
    }

}
