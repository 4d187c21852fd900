/*
 * Turns values parsed by org.json into plain Java collections, recursing through nested values:
 * JSONObject becomes a HashMap, JSONArray becomes an ArrayList and JSONObject.NULL becomes null.
 * json2native dispatches to the two builders, which call back into it for each element. Map and
 * List inputs are not copied but rewritten in place.
 */
package com.quaviro.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataConverter {
    public static Object json2native(Object obj) {
        Object result = obj;
        if (obj instanceof Map) {
            Map<Object, Object> map = (Map) obj;
            for (Map.Entry<?, ?> pair : map.entrySet()) {
                Object val = pair.getValue();
                Object newVal = DataConverter.json2native(val);

                // Identity check: only values the recursion actually replaced are written back,
                // and put on an existing key changes that value without adding an entry.
                if (val != newVal) {
                    Object key = pair.getKey();
                    map.put(key, newVal);
                }
            }
        } else if (obj instanceof List) {
            List<Object> list = (List) obj;
            int len = list.size();
            Object val;
            Object newVal;
            for (int i = 0; i < len; ++i) {
                val = list.get(i);
                newVal = DataConverter.json2native(val);

                // Removing and then inserting at the same index swaps the element while keeping
                // the list size and the order of the other elements.
                if (val != newVal) {
                    list.remove(i);
                    list.add(i, newVal);
                }
            }
        } else if (obj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) obj;
            result = DataConverter.jsonobject2map(jsonObject);
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            result = DataConverter.jsonarray2list(jsonArray);
        }

        // Runs after the type checks, so a JSONObject.NULL passed in directly, or found as a
        // nested value, comes back as null.
        if (result == JSONObject.NULL) {
            result = null;
        }

        return result;
    }

    public static HashMap<String, Object> jsonobject2map(JSONObject jsonObject) {
        HashMap<String, Object>  result = new HashMap<>();

        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object val = jsonObject.get(key);
                val = json2native(val);
                result.put(key, val);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public static ArrayList<Object> jsonarray2list(JSONArray jsonArray) {
        ArrayList result = new ArrayList();
        try {
            int len = jsonArray.length();
            for (int i = 0; i < len; ++i) {
                Object val = jsonArray.get(i);
                val = json2native(val);
                result.add(val);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}
