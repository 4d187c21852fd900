package com.quaviro.sled.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeMap {
    /** A file name for content of the MIME type, "download.pdf" for application/pdf; null for a type not known. */
    public static String getSuffixName(String mimeType) {
        if (TextUtils.isEmpty(mimeType))
            return null;
        String type = mimeType.split(";")[0].trim().toLowerCase();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        return TextUtils.isEmpty(ext) ? null : "download." + ext;
    }
}
