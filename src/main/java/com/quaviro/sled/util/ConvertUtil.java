/*
 * Copies rows from a database Cursor into HashMaps or a JSONArray, and converts JSONObjects into
 * maps. Each cursor method reads every column as a string and closes the cursor before returning,
 * so callers must not use the cursor afterwards.
 */
package com.quaviro.sled.util;
import com.quaviro.json.JsonUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cursor帮助类
 */
public class ConvertUtil {
    /**
     * 用Cursor构建Map
     * @param cursor
     * @return 如果Cursor为空，则返回null
     */
    public static HashMap<String, Object> mapFromCursor(Cursor cursor) {
        HashMap<String, Object> map = null;
        // Only the first row is read, and the cursor is closed whether or not a row existed.
        if(cursor.moveToFirst()) {
            map = new HashMap<String, Object>();
            String[] names = cursor.getColumnNames();
            for(String name : names) {
                // getColumnIndex returns the first match, so duplicate column names collapse into
                // one key that holds the first column's value.
                map.put(name,
                        cursor.getString(cursor.getColumnIndex(name)));
            }
        }
        cursor.close();
        return map;
    }


    public static ArrayList<HashMap<String, Object>> mapArrayFromCursor(Cursor cursor) {
        ArrayList<HashMap<String, Object>> array = new ArrayList<HashMap<String, Object>>();
        String[] names = cursor.getColumnNames();
        // moveToNext starts from the cursor's current position. A fresh cursor sits before the
        // first row, so every row is read, but a cursor already advanced skips the earlier rows.
        while(cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            array.add(map);
            for(String name : names) {
                map.put(name,
                        cursor.getString(cursor.getColumnIndex(name)));
            }
        }
        cursor.close();
        return array;
    }

    /**
     * @param cursor
     * @return 如果cursor为空，则返回空的JSONArray
     * @throws JSONException
     **/
    public static JSONArray jsonArrayFromCursor(Cursor cursor)
            throws JSONException {
        JSONArray result = new JSONArray();
        String[] names = cursor.getColumnNames();
        while(cursor.moveToNext()) {
            JSONObject jo = new JSONObject();
            result.put(jo);
            for(String name : names) {
                // JSONObject.put with a null value removes the key, so NULL columns are missing
                // from the object rather than present as null.
                jo.put(name,
                        cursor.getString(
                                cursor.getColumnIndex(name)));
            }
        }
        cursor.close();
        return result;
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject data) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        for(Iterator<String> keyIter=data.keys(); keyIter.hasNext();) {
            String key = keyIter.next();
            map.put(key, JsonUtil.get(data, key));
        }
        return map;
    }

    public static HashMap<String, String> jsonObjectToStringMap(JSONObject data) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        for(Iterator<String> keyIter=data.keys(); keyIter.hasNext();) {
            String key = keyIter.next();
            map.put(key, Util.toString(JsonUtil.get(data, key)));
        }
        return map;
    }
}
