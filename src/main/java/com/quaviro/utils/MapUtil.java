/*
 * Reads a map value, falling back to the default when the map is null, the key is absent or the
 * key maps to null.
 */
package com.quaviro.utils;

import java.util.Map;

public class MapUtil {
    public static <K,V> V getOrDefault(Map<K,V> map, K key, V defValue) {
        if (map == null) {
            return defValue;
        }

        V value = map.get(key);
        if (value == null) {
            value = defValue;
        }

        return value;
    }
}
