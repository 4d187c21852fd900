/*
 * Minimal call object whose argument lookup returns null for every key.
 */
package com.quaviro.sled.imagepicker;

public class MethodCall {
    public <T> T argument(Object arg) {
        return null;
    }
}
