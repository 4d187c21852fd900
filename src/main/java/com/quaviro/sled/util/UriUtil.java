package com.quaviro.sled.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quaviro.sled.BaseApplication;
import com.quaviro.utils.LogPrint;

import java.io.File;

public class UriUtil {
    protected static com.quaviro.utils.Method.Func2<Context, File, Uri> getUriForFileFunc;

    /** How files are handed to other apps (a FileProvider's content uri); file uris while none is set. */
    public static void setGetUriForFileFunc(com.quaviro.utils.Method.Func2<Context, File, Uri> func) {
        getUriForFileFunc = func;
    }

    public static Uri fromFile(File file) {
        if (getUriForFileFunc != null) {
            try {
                return getUriForFileFunc.invoke(BaseApplication.Instance, file);
            } catch (Throwable e) {
                LogPrint.warning("UriUtil", "no content uri for " + file, e);
            }
        }
        return Uri.fromFile(file);
    }

    /** The path of the file a file or media uri names; null when the uri names none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (RuntimeException e) {
            LogPrint.warning("UriUtil", "no path for " + uri, e);
        }
        return null;
    }
}
