package com.quaviro.sled.util;

import java.util.Locale;

public class StringUtil {
    /** String.format with the default locale; a null format gives "". */
    public static String format(String format, Object... args) {
        if (format == null)
            return "";
        return String.format(Locale.getDefault(), format, args);
    }

    public static boolean isNullOrWhiteSpace(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Equal ignoring case, where null and "" count as the same value. */
    public static boolean isEqualsNoCaseEmptyOrNull(String str1, String str2) {
        if (str1 == null || str1.length() == 0)
            return str2 == null || str2.length() == 0;
        return str1.equalsIgnoreCase(str2);
    }

    /** Same as isEqualsNoCaseEmptyOrNull: upper and lower case count as the same letter. */
    public static boolean isEqualsNoCaseEmptyOrNullOrUpperLowerCase(String str1, String str2) {
        return isEqualsNoCaseEmptyOrNull(str1, str2);
    }

    /** "true" in any case, around white space, is true; anything else (null too) is false. */
    public static boolean toBoolean(String str) {
        return str != null && Boolean.parseBoolean(str.trim());
    }
}
