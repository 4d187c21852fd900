/*
 * Reports a plugin method's outcome as success or error, each with an optional payload.
 */
package com.quaviro.nativeplugin.channel;

public interface ICallbackContext {

    void success();
    void success(Object result);
    void error();
    void error(Object error);

}
