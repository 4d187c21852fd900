// Stand-in for the ActiveAndroid 3.1 fork's ContentProvider: only its URIs of a table's data, which the app observes and notifies through the ContentResolver.
package com.activeandroid.content;

import android.net.Uri;

import com.activeandroid.TableInfo;

public class ContentProvider {
    private static final String AUTHORITY = "com.activeandroid";

    /**
     * The URI of the table of an ActiveAndroid model, or of one of its rows.
     */
    public static Uri createUri(Class<?> type, Long id) {
        return build(TableInfo.getTableName(type), id == null ? null : id.toString());
    }

    /**
     * The URI of the data of another model class (the DBFlow ones), or of one of its items.
     */
    public static Uri createDUri(Class<?> type, String id) {
        return build("D" + type.getSimpleName(), id);
    }

    private static Uri build(String path, String id) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath(path.toLowerCase());
        if (id != null) {
            builder.appendPath(id);
        }
        return builder.build();
    }
}
