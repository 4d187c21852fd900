package com.quaviro.nativeplugin.methodobj;

/**
 * A native function handed to a page by id; the page calls it back with its parameters.
 */
public interface IMethodObj {
    void invokeMethod(Object params) throws Throwable;
}
