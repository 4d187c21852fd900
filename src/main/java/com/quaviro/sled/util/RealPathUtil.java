package com.quaviro.sled.util;

import android.net.Uri;

import com.quaviro.sled.BaseApplication;

public class RealPathUtil {
    /** The path of the file a file or media uri names; null when it names none. */
    public static String getRealPath(Uri uri) {
        return UriUtil.getPath(BaseApplication.Instance, uri);
    }
}
