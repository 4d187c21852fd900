/*
 * Exposes the logged-in session's access token and user record to other components through a
 * read-only content provider. onCreate registers two paths under an authority built from the
 * package name; query checks the login state, matches the URI, and builds a one-row MatrixCursor
 * either from the stored access token or from the user model bound column by column into
 * ContentValues. getType, insert, delete and update do nothing and return null or 0, so callers
 * can only read.
 */
package com.quaviro.sled.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.container.JSONModel;

public class LoginInfoProvider extends ContentProvider {
    private static final int LOGIN_INFO_TOKEN = 0;
    private static final int LOGIN_INFO_USER = 1;

    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(getContext().getPackageName() + ".loginInfoProvider", "token", LOGIN_INFO_TOKEN);
        uriMatcher.addURI(getContext().getPackageName() + ".loginInfoProvider", "user", LOGIN_INFO_USER);
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The login check runs before URI matching, so while logged out every URI, even an
        // unmatched one, yields null instead of the exception below.
        if (!ModuleApiManager.getAuthApi().isLogin())
            return null;
        MatrixCursor cursor = null;
        switch (uriMatcher.match(uri))
        {
            case LOGIN_INFO_TOKEN:
                // Token result: one column named accessToken and exactly one row holding the token
                // string.
                cursor = new MatrixCursor(new String[]{"accessToken"});
                Object[] values = new Object[cursor.getColumnCount()];
                values[0] = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
                cursor.addRow(values);
                break;
            case LOGIN_INFO_USER:
                // Column names come from the generated table's property list, so the cursor's
                // columns follow the user table's columns in the same order.
                IProperty[] allProperties = DUserModel_Table.getAllColumnProperties();
                String[] colNames = new String[allProperties.length];
                for (int i = 0; i < colNames.length; ++i) {
                    IProperty prop = allProperties[i];
                    colNames[i] = prop.getNameAlias().getNamePropertyRaw();
                }
                cursor = new MatrixCursor(colNames);
                ContentValues cv = new ContentValues();
                JSONModel jsonModel = new JSONModel(DUserModel.class);
                // The model adapter writes the current user model's fields into cv, keyed the same
                // way the table columns are keyed.
                jsonModel.getModelAdapter().bindToContentValues(cv, ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
                Object[] value = new Object[colNames.length];
                for (int i = 0; i < colNames.length; ++i) {
                    IProperty prop = allProperties[i];
                    // Values are looked up by each property's cursor key, so value[i] lines up
                    // with colNames[i]; a key missing from cv gives null in that cell.
                    value[i] = cv.get(prop.getCursorKey());
                }
                cursor.addRow(value);
                break;
            default:
                // Only a URI that matches neither registered path reaches here while logged in,
                // and it throws rather than returning an empty cursor.
                throw new UnsupportedOperationException("Not yet implemented");
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
