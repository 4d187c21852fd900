/*
 * Holds the abstract Result callback type, with one error and one success method.
 */
package com.quaviro.sled.imagepicker;

public class MethodChannel {
    public static abstract class Result {
        protected abstract void error(String code, String msg, Object data);
        protected abstract void success(Object result);
    }
}
