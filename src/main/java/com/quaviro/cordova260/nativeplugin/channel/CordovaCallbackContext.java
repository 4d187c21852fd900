/*
 * Adapts a Cordova CallbackContext to the plugin layer's ICallbackContext, so native plugins can
 * report results without Cordova types. The instance methods do nothing when no context was given,
 * and otherwise delegate to the static success and error helpers. Those helpers pick the Cordova
 * overload from the result's runtime type.
 */
package com.quaviro.cordova260.nativeplugin.channel;

import com.alibaba.fastjson.JSON;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.List;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;

public class CordovaCallbackContext implements ICallbackContext {
    /**
     * Cordova callback that receives every result; it may be null, in which case each instance
     * method returns without sending anything.
     */
    protected CallbackContext callbackContext;

    public CordovaCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void success() {
        success(null);
    }

    @Override
    public void success(Object result) {
        if (callbackContext != null)
            success(callbackContext, result);
    }

    @Override
    public void error() {
        error(null);
    }

    @Override
    public void error(Object result) {
        if (callbackContext != null)
            error(callbackContext, result);
    }

    /**
     * Maps and lists are converted through JsonParse, and a Boolean becomes an OK PluginResult.
     * Any other type is serialized with fastjson: a Long 5L is not an Integer, so it is sent as
     * the string "5".
     */
    public static void success(final CallbackContext callbackContext, Object result) {
        if (result == null) callbackContext.success();
        else if (result instanceof String) {
            callbackContext.success((String) result);
        } else if (result instanceof Integer) {
            callbackContext.success((int) result);
        } else if (result instanceof Map) {
            callbackContext.success(JsonParse.processMap((Map<String, Object>) result));
        } else if (result instanceof List) {
            callbackContext.success(JsonParse.processList((List<Object>) result));
        } else if (result instanceof Boolean) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, (boolean) result));
        } else {
            callbackContext.success(JSON.toJSONString(result));
        }

    }

    public static void error(final CallbackContext callbackContext, Object result) {

        // The cast picks the String overload, so a null result still sends an error, with a null
        // message. Unlike success, Booleans here fall to the last branch and are sent as "true" or
        // "false".
        if (result == null) callbackContext.error((String) null);
        else if (result instanceof String) {
            callbackContext.error((String) result);
        } else if (result instanceof Integer) {
            callbackContext.error((int) result);
        } else if (result instanceof Map) {
            callbackContext.error(JsonParse.processMap((Map<String, Object>) result));
        } else {
            callbackContext.error(JSON.toJSONString(result));
        }

    }
}
