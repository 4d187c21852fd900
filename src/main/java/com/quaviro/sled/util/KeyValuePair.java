package com.quaviro.sled.util;

public class KeyValuePair<K, V> {
    protected K key;
    protected V value;

    public KeyValuePair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
