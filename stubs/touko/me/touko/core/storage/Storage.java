// Stand-in for the touko core library's Storage: a persistent store of text values by key.
package me.touko.core.storage;

import java.util.List;

public interface Storage {
    void put(String key, String value);

    /** null when absent. */
    String get(String key);

    void remove(String key);

    List<String> keys();
}
