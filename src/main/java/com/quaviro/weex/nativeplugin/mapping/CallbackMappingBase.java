/*
 * Wraps a JSCallback so both invoke paths first pass the data through mapping and then hand the
 * result to the wrapped callback. By default, mapping returns its input unchanged, so subclasses
 * override it to convert results.
 */
package com.quaviro.weex.nativeplugin.mapping;

import com.taobao.weex.bridge.JSCallback;

public class CallbackMappingBase<S, F> implements JSCallback {
    protected JSCallback realCallback;

    public CallbackMappingBase(JSCallback realCallback) {
        this.realCallback = realCallback;
    }

    @Override
    public void invoke(Object data) {
        Object result = mapping((S) data);
        realCallback.invoke(result);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        Object result = mapping((S) data);
        realCallback.invokeAndKeepAlive(result);
    }

    /**
     * This is the conversion hook used by both invoke and invokeAndKeepAlive.
     */
    public Object mapping(S data) {
        return data;
    }
}
