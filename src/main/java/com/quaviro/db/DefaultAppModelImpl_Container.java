/*
 * Maps the eleven columns of the `App` table between DefaultAppModelImpl, a key-value
 * ModelContainer, ContentValues, a compiled DatabaseStatement and Cursor rows. Each write path
 * reads the container by column name, turns a null String into SQL NULL, and routes
 * dependentPlugins through the shared JSONArrayConverter so that the JSONArray is stored as a
 * String column. The code column is the only key: exists, getPrimaryConditionClause and
 * toForeignKeyContainer all match or copy just that value. The read paths, loadFromCursor and
 * toModel, fill the container from a row and build a fresh model from the container.
 */
package com.quaviro.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.quaviro.db.converter.JSONArrayConverter;

public class DefaultAppModelImpl_Container extends ModelContainerAdapter<DefaultAppModelImpl> {

    /**
     * The one converter instance serves every write path and both read paths, so dependentPlugins
     * is encoded and decoded the same way everywhere.
     */
    private final JSONArrayConverter jsonArrayConverter;

    public DefaultAppModelImpl_Container(DatabaseHolder holder) {
        jsonArrayConverter = new JSONArrayConverter();
        // The columnMap entries record the Java type held under each container key, and these keys
        // are the same strings that every other method reads and writes.
        columnMap.put("code", String.class);
        columnMap.put("name", String.class);
        columnMap.put("minVersionNumber", int.class);
        columnMap.put("versionNumber", int.class);
        columnMap.put("type", int.class);
        columnMap.put("entryPoint", String.class);
        columnMap.put("nativeCode", String.class);
        columnMap.put("downloadUrl", String.class);
        columnMap.put("dependentPlugins", JSONArray.class);
        columnMap.put("isSilentInstallation", boolean.class);
        columnMap.put("startupParams", String.class);
    }

    @Override
    public final Class<DefaultAppModelImpl> getModelClass() {
        return DefaultAppModelImpl.class;
    }

    @Override
    public final String getTableName() {
        // The name is returned with backticks, already quoted for SQL.
        return "`App`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<DefaultAppModelImpl, ?> modelContainer) {
        // Each String column is either put or putNull, so its key is always present in the
        // ContentValues, and a null field becomes an explicit SQL NULL rather than a missing key.
        String _strCode = (String) modelContainer.getStringValue("code");
        if (_strCode != null) {
            values.put(DefaultAppModelImpl_Table.code.getCursorKey(), _strCode);
        } else {
            values.putNull(DefaultAppModelImpl_Table.code.getCursorKey());
        }

        String _strName = (String) modelContainer.getStringValue("name");
        if (_strName != null) {
            values.put(DefaultAppModelImpl_Table.name.getCursorKey(), _strName);
        } else {
            values.putNull(DefaultAppModelImpl_Table.name.getCursorKey());
        }

        // Int columns are copied straight from getIntValue with no null branch, because they
        // always hold a primitive value.
        values.put(DefaultAppModelImpl_Table.minVersionNumber.getCursorKey(), (int) modelContainer.getIntValue("minVersionNumber"));
        values.put(DefaultAppModelImpl_Table.versionNumber.getCursorKey(), (int) modelContainer.getIntValue("versionNumber"));
        values.put(DefaultAppModelImpl_Table.type.getCursorKey(), (int) modelContainer.getIntValue("type"));
        String _strEntryPoint = (String) modelContainer.getStringValue("entryPoint");
        if (_strEntryPoint != null) {
            values.put(DefaultAppModelImpl_Table.entryPoint.getCursorKey(), _strEntryPoint);
        } else {
            values.putNull(DefaultAppModelImpl_Table.entryPoint.getCursorKey());
        }

        String _strNativeCode = (String) modelContainer.getStringValue("nativeCode");
        if (_strNativeCode != null) {
            values.put(DefaultAppModelImpl_Table.nativeCode.getCursorKey(), _strNativeCode);
        } else {
            values.putNull(DefaultAppModelImpl_Table.nativeCode.getCursorKey());
        }

        String _strDownloadUrl = (String) modelContainer.getStringValue("downloadUrl");
        if (_strDownloadUrl != null) {
            values.put(DefaultAppModelImpl_Table.downloadUrl.getCursorKey(), _strDownloadUrl);
        } else {
            values.putNull(DefaultAppModelImpl_Table.downloadUrl.getCursorKey());
        }

        // The JSONArray is turned into its String form before storage, and a null result from the
        // converter is stored as NULL.
        String _strDependentPlugins = jsonArrayConverter.getDBValue((JSONArray) modelContainer.getValue("dependentPlugins"));
        if (_strDependentPlugins != null) {
            values.put(DefaultAppModelImpl_Table.dependentPlugins.getCursorKey(), _strDependentPlugins);
        } else {
            values.putNull(DefaultAppModelImpl_Table.dependentPlugins.getCursorKey());
        }

        // The flag goes into the ContentValues as a Boolean, while the statement path binds it as
        // 1 or 0.
        values.put(DefaultAppModelImpl_Table.isSilentInstallation.getCursorKey(), (boolean) modelContainer.getBoolValue("isSilentInstallation"));
        String _strStartupParams = (String) modelContainer.getStringValue("startupParams");
        if (_strStartupParams != null) {
            values.put(DefaultAppModelImpl_Table.startupParams.getCursorKey(), _strStartupParams);
        } else {
            values.putNull(DefaultAppModelImpl_Table.startupParams.getCursorKey());
        }

    }

    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<DefaultAppModelImpl, ?> modelContainer) {
        // Updates bind exactly the same values as inserts, including the key column code.
        bindToInsertValues(values, modelContainer);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DefaultAppModelImpl, ?> modelContainer,
                                            int start) {
        String _strCode = (String) modelContainer.getStringValue("code");
        if (_strCode != null) {
            statement.bindString(start + 1, _strCode);
        } else {
            statement.bindNull(start + 1);
        }

        String _strName = (String) modelContainer.getStringValue("name");
        if (_strName != null) {
            statement.bindString(start + 2, _strName);
        } else {
            statement.bindNull(start + 2);
        }

        statement.bindLong(start + 3, (int) modelContainer.getIntValue("minVersionNumber"));
        statement.bindLong(start + 4, (int) modelContainer.getIntValue("versionNumber"));
        statement.bindLong(start + 5, (int) modelContainer.getIntValue("type"));
        String _strEntryPoint = (String) modelContainer.getStringValue("entryPoint");
        if (_strEntryPoint != null) {
            statement.bindString(start + 6, _strEntryPoint);
        } else {
            statement.bindNull(start + 6);
        }

        String _strNativeCode = (String) modelContainer.getStringValue("nativeCode");
        if (_strNativeCode != null) {
            statement.bindString(start + 7, _strNativeCode);
        } else {
            statement.bindNull(start + 7);
        }

        String _strDownloadUrl = (String) modelContainer.getStringValue("downloadUrl");
        if (_strDownloadUrl != null) {
            statement.bindString(start + 8, _strDownloadUrl);
        } else {
            statement.bindNull(start + 8);
        }

        String _strDependentPlugins = jsonArrayConverter.getDBValue((JSONArray) modelContainer.getValue("dependentPlugins"));
        if (_strDependentPlugins != null) {
            statement.bindString(start + 9, _strDependentPlugins);
        } else {
            statement.bindNull(start + 9);
        }

        // SQLite has no boolean type, so true is bound as 1L and false as 0L.
        statement.bindLong(start + 10, (boolean) modelContainer.getBoolValue("isSilentInstallation") ? 1L : 0L);
        String _strStartupParams = (String) modelContainer.getStringValue("startupParams");
        if (_strStartupParams != null) {
            statement.bindString(start + 11, _strStartupParams);
        } else {
            statement.bindNull(start + 11);
        }

    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DefaultAppModelImpl, ?> modelContainer) {
        // A start of 0 puts the eleven values at indexes 1 to 11.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    @Override
    public final boolean exists(ModelContainer<DefaultAppModelImpl, ?> containerModel, DatabaseWrapper wrapper) {
        // Runs SELECT COUNT(*) FROM `App` WHERE code = the container's code, and reports true for
        // any count above zero.
        return new Select(Method.count()).from(DefaultAppModelImpl.class).where(getPrimaryConditionClause(containerModel)).count(wrapper) > 0;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DefaultAppModelImpl, ?> containerModel) {
        ConditionGroup clause = ConditionGroup.clause();
        // Rows are matched on code alone, so update, delete and exists all identify a row by that
        // single value.
        clause.and(DefaultAppModelImpl_Table.code.eq((String) containerModel.getStringValue("code")));
        return clause;
    }

    @Override
    public final DefaultAppModelImpl toModel(ModelContainer<DefaultAppModelImpl, ?> modelContainer) {
        // A new model is built on every call, and the container is never written back to.
        DefaultAppModelImpl model = new DefaultAppModelImpl();
        model.code = (String) modelContainer.getStringValue("code");
        model.name = (String) modelContainer.getStringValue("name");
        model.minVersionNumber = (int) modelContainer.getIntValue("minVersionNumber");
        model.versionNumber = (int) modelContainer.getIntValue("versionNumber");
        model.type = (int) modelContainer.getIntValue("type");
        model.entryPoint = (String) modelContainer.getStringValue("entryPoint");
        model.nativeCode = (String) modelContainer.getStringValue("nativeCode");
        model.downloadUrl = (String) modelContainer.getStringValue("downloadUrl");
        // dependentPlugins is fetched as a String and decoded through the converter, which is the
        // reverse of the write path.
        model.dependentPlugins = jsonArrayConverter.getModelValue((String) modelContainer.getStringValue("dependentPlugins"));
        model.isSilentInstallation = (boolean) modelContainer.getBoolValue("isSilentInstallation");
        model.startupParams = (String) modelContainer.getStringValue("startupParams");
        return model;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<DefaultAppModelImpl, ?> modelContainer) {
        // getColumnIndex returns -1 when the query did not select the column, and putDefault
        // covers both that case and SQL NULL. A projection that selects only code therefore leaves
        // the other ten keys at their defaults.
        int index_code = cursor.getColumnIndex("code");
        if (index_code != -1 && !cursor.isNull(index_code)) {
            modelContainer.put("code", cursor.getString(index_code));
        } else {
            modelContainer.putDefault("code");
        }

        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1 && !cursor.isNull(index_name)) {
            modelContainer.put("name", cursor.getString(index_name));
        } else {
            modelContainer.putDefault("name");
        }

        int index_minVersionNumber = cursor.getColumnIndex("minVersionNumber");
        if (index_minVersionNumber != -1 && !cursor.isNull(index_minVersionNumber)) {
            modelContainer.put("minVersionNumber", (java.lang.Integer) cursor.getInt(index_minVersionNumber));
        } else {
            modelContainer.putDefault("minVersionNumber");
        }

        int index_versionNumber = cursor.getColumnIndex("versionNumber");
        if (index_versionNumber != -1 && !cursor.isNull(index_versionNumber)) {
            modelContainer.put("versionNumber", (java.lang.Integer) cursor.getInt(index_versionNumber));
        } else {
            modelContainer.putDefault("versionNumber");
        }

        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1 && !cursor.isNull(index_type)) {
            modelContainer.put("type", (java.lang.Integer) cursor.getInt(index_type));
        } else {
            modelContainer.putDefault("type");
        }

        int index_entryPoint = cursor.getColumnIndex("entryPoint");
        if (index_entryPoint != -1 && !cursor.isNull(index_entryPoint)) {
            modelContainer.put("entryPoint", cursor.getString(index_entryPoint));
        } else {
            modelContainer.putDefault("entryPoint");
        }

        int index_nativeCode = cursor.getColumnIndex("nativeCode");
        if (index_nativeCode != -1 && !cursor.isNull(index_nativeCode)) {
            modelContainer.put("nativeCode", cursor.getString(index_nativeCode));
        } else {
            modelContainer.putDefault("nativeCode");
        }

        int index_downloadUrl = cursor.getColumnIndex("downloadUrl");
        if (index_downloadUrl != -1 && !cursor.isNull(index_downloadUrl)) {
            modelContainer.put("downloadUrl", cursor.getString(index_downloadUrl));
        } else {
            modelContainer.putDefault("downloadUrl");
        }

        int index_dependentPlugins = cursor.getColumnIndex("dependentPlugins");
        if (index_dependentPlugins != -1 && !cursor.isNull(index_dependentPlugins)) {
            modelContainer.put("dependentPlugins", jsonArrayConverter.getModelValue((String) cursor.getString(index_dependentPlugins)));
        } else {
            modelContainer.putDefault("dependentPlugins");
        }

        int index_isSilentInstallation = cursor.getColumnIndex("isSilentInstallation");
        if (index_isSilentInstallation != -1 && !cursor.isNull(index_isSilentInstallation)) {
            // The flag is kept in the container as the stored Integer, 0 or 1, and is not
            // converted to a Boolean here.
            modelContainer.put("isSilentInstallation", (java.lang.Integer) cursor.getInt(index_isSilentInstallation));
        } else {
            modelContainer.putDefault("isSilentInstallation");
        }

        int index_startupParams = cursor.getColumnIndex("startupParams");
        if (index_startupParams != -1 && !cursor.isNull(index_startupParams)) {
            modelContainer.put("startupParams", cursor.getString(index_startupParams));
        } else {
            modelContainer.putDefault("startupParams");
        }

    }

    @Override
    public final ForeignKeyContainer<DefaultAppModelImpl> toForeignKeyContainer(DefaultAppModelImpl model) {
        // The foreign-key container carries only the code value, which is enough to reference an
        // `App` row.
        ForeignKeyContainer<DefaultAppModelImpl> foreignKeyContainer = new ForeignKeyContainer<DefaultAppModelImpl>(DefaultAppModelImpl.class);
        foreignKeyContainer.put(DefaultAppModelImpl_Table.code, model.code);
        return foreignKeyContainer;
    }

}
