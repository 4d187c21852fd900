/*
 * Builds a SQL LIKE pattern from a trimmed keyword: " ab " gives "%ab%", a blank keyword gives
 * "%%".
 */
package com.quaviro.sled.db;

import android.text.TextUtils;

public class SqlUtils {
    public static String formatFuzzySearch(String keyword){
        keyword = keyword.trim();
        String likeValue;
        if(TextUtils.isEmpty(keyword))
            likeValue = "%%";
        else
            likeValue = "%" + keyword + "%";
        return likeValue;
    }
}
