package com.quaviro.sled.util;

/**
 * A mutable holder, so that a callback or an anonymous class can hand a value out to its caller.
 */
public class OObject<T> {
    private T value;

    public OObject() {
    }

    public OObject(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
