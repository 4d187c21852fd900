/*
 * Turns a flat JSON object into a string-to-string map for intent extras, converting every value
 * with String.valueOf. It returns null for null input, and if an exception stops the loop it
 * returns the partly filled map.
 */
package bingo.LinkApkPlugin;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class LinkApkUtil {
    /**
     * 将json对象转换为hashmap对象
     */
    public static HashMap<String, String> getHashMap(JSONObject jsonData) {
        HashMap<String, String> dataMap = null;
        if (jsonData != null) {
            try {
                dataMap = new HashMap<String, String>();
                Iterator<String> it = jsonData.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object objValue = jsonData.get(key);
                    // Values that are not strings are stored in string form, e.g. the number 3
                    // becomes "3" and a nested object becomes its JSON text.
                    if (!(objValue instanceof String)) {
                        objValue = String.valueOf(objValue);
                    }
                    String value = (String) objValue;
                    dataMap.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataMap;
    }
}
