/*
 * Adapts a pair of Weex JS callbacks to ICallbackContext: success and error invoke the matching
 * callback with the result (null for the no-argument forms). A null callback turns the call into a
 * no-op.
 */
package com.quaviro.weex.nativeplugin.channel;

import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.taobao.weex.bridge.JSCallback;

public class WeexCallbackContext implements ICallbackContext {

    protected JSCallback success;
    protected JSCallback error;

    public WeexCallbackContext(JSCallback success, JSCallback error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public void success() {
        success(null);
    }

    @Override
    public void success(Object result) {
        if(success!=null)
            success.invoke(result);
    }

    @Override
    public void error() {
        error(null);
    }

    @Override
    public void error(Object result) {
        if(error!=null)
            error.invoke(result);
    }
}
