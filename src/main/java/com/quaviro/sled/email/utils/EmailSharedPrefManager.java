/*
 * Keeps, per account key, a list of folder names in the private LinkEmailFolder preferences as one
 * comma-joined string. The save method joins the names and the read method splits them back into a
 * list.
 */
package com.quaviro.sled.email.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmailSharedPrefManager {
    public static SharedPreferences getSharedPreferences() {
        return BaseApplication.Instance.getSharedPreferences("LinkEmailFolder", Context.MODE_PRIVATE);
    }

    public static List<String> getCreateByUserFolder(String accound) {
        // An absent or empty value returns null rather than an empty list.
        String saveStr = getSharedPreferences().getString(accound, "");
        if (TextUtils.isEmpty(saveStr))
            return null;
        String[] fs = saveStr.split(",");
        if (fs != null && fs.length > 0) {
            // Wrapped in a new ArrayList so callers can add or remove entries.
            return new ArrayList<String>(Arrays.asList(fs));
        }
        return null;
    }

    public static void saveCreateByUserFolder(String accound, List<String> folderList) {
        // A null list leaves the stored value untouched, while an empty list deletes the key.
        if (folderList == null) return;
        if (folderList.isEmpty()) {
            getSharedPreferences().edit().remove(accound).apply();
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : folderList) {
            stringBuilder.append(s).append(",");
        }
        // Drops the trailing comma: [A, B] builds "A,B," and is stored as "A,B". apply writes
        // asynchronously.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        getSharedPreferences().edit().putString(accound, stringBuilder.toString()).apply();
    }
}
