/*
 * Holds a response whose payload of type T sits directly under d.
 */
package com.quaviro.sled.httpclient;

public class DataResultWithD2<T> {
    protected T d;

    public T getD() {
        return d;
    }

    public void setD(T d) {
        this.d = d;
    }
}
