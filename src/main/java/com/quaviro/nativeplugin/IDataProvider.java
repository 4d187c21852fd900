package com.quaviro.nativeplugin;

/**
 * Keyed values a host keeps for the plugins of one page.
 */
public interface IDataProvider {
    Object get(String key);

    void put(String key, Object value);
}
