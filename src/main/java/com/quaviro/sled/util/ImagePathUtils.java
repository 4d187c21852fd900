package com.quaviro.sled.util;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;

/** Image paths that the home server gives relative to its image root. */
public class ImagePathUtils {
    /** The path with '/' separators and one leading '/': "~\\img\\a.png" gives "/img/a.png". */
    public static String correctUrl(String path) {
        if (TextUtils.isEmpty(path))
            return "";
        String p = path.replace('\\', '/');
        int start = 0;
        while (start < p.length() && (p.charAt(start) == '/' || p.charAt(start) == '~'))
            start++;
        return "/" + p.substring(start);
    }

    /** A full url as it is; a relative path joined to the home server's image root. */
    public static String verifyUri(String image) {
        if (TextUtils.isEmpty(image))
            return image;
        String lower = image.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://"))
            return image;
        return PathUtil.combine(ATCompileUtil.HOME_SERVER_IMG_URL, correctUrl(image));
    }
}
