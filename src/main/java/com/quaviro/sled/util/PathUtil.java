package com.quaviro.sled.util;

/** Joining paths and urls, and making text fit to be a file name. */
public class PathUtil {
    /** Longest file name limitFileName leaves, extension included. */
    public static final int MAX_FILE_NAME_LENGTH = 100;

    /** root and path joined by exactly one sep: ('/', "a/", "/b") gives "a/b"; an empty root gives sep + path. */
    public static String combineWithSeparator(char sep, String root, String path) {
        String a = root == null ? "" : root;
        String b = path == null ? "" : path;
        int end = a.length();
        while (end > 0 && a.charAt(end - 1) == sep)
            end--;
        int start = 0;
        while (start < b.length() && b.charAt(start) == sep)
            start++;
        return a.substring(0, end) + sep + b.substring(start);
    }

    /** root and path (a url and a relative url, say) joined by one "/". */
    public static String combine(String root, String path) {
        return combineWithSeparator('/', root, path);
    }

    /** The last part of a path, after its last '/' or '\'. */
    public static String getFileName(String path) {
        if (path == null)
            return "";
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }

    /** The text with each character that a file name can't hold (\ / : * ? " < > | and controls) made '_'. */
    public static String convertFilenameFromUrl(String text) {
        return text == null ? null : text.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Shortens a long file name to MAX_FILE_NAME_LENGTH, keeping its extension. */
    public static String limitFileName(String name) {
        if (name == null || name.length() <= MAX_FILE_NAME_LENGTH)
            return name;
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.length() - dot < MAX_FILE_NAME_LENGTH / 2 ? name.substring(dot) : "";
        return name.substring(0, MAX_FILE_NAME_LENGTH - ext.length()) + ext;
    }
}
