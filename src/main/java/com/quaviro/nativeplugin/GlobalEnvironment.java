package com.quaviro.nativeplugin;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values shared by every page and plugin of the process, such as the access token.
 */
public class GlobalEnvironment extends ConcurrentHashMap<String, Object> {
    public void put(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            super.put(key, value);
        }
    }
}
