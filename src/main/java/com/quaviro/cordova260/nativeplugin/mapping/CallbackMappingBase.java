/*
 * Wraps a real CallbackContext so a subclass can rewrite results before they reach JavaScript.
 * Each success or error overload first turns its argument into a plain Java value; JSON objects
 * and arrays are reparsed by fastjson. It then passes the value to successMapping or errorMapping
 * and sends the mapped value through superSuccess or superError. Those pick a CallbackContext
 * overload by runtime type, and the resulting PluginResult goes to sendPluginResult, which
 * forwards it to the wrapped callback.
 */
package com.quaviro.cordova260.nativeplugin.mapping;

import com.alibaba.fastjson.JSON;
import com.quaviro.json.JsonParse;

import java.util.List;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackMappingBase<S, F> extends CallbackContext {
    /**
     * The base object is built with null id and web view, so every result is delivered only
     * through this field by the sendPluginResult override.
     */
    protected CallbackContext realCallback;

    public CallbackMappingBase(CallbackContext realCallback) {
        super(null, null);
        this.realCallback = realCallback;
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        realCallback.sendPluginResult(pluginResult);
    }

    @Override
    public void success() {
        Object r = successMapping(null);
        superSuccess(r);
    }

    @Override
    public void success(String message) {
        // Unchecked cast: if S is not String, the mismatch only shows when a subclass uses the
        // value.
        Object r = successMapping((S) message);
        superSuccess(r);
    }


    @Override
    public void success(int message) {
        Object r = successMapping((S) new Integer(message));
        superSuccess(r);
    }


    @Override
    public void success(JSONObject message) {
        // Round-trips through text so the mapping receives fastjson values instead of org.json
        // ones; {"a":1} arrives as a map with key a and Integer 1.
        Object r = successMapping((S) JSON.parse(message.toString()));
        superSuccess(r);
    }


    @Override
    public void success(JSONArray message) {
        Object r = successMapping((S) JSON.parse(message.toString()));
        superSuccess(r);
    }


    @Override
    public void error(int message) {
        // The int is run through JSON.parse, so the mapping gets it as a number.
        Object r = errorMapping((F) JSON.parse(String.valueOf(message)));
        superError(r);
    }


    @Override
    public void error(String message) {
        // A message that is not JSON, such as a stack message or "cancel", is mapped as plain text.
        Object r = errorMapping((F) (JSON.isValid(message) ? JSON.parse(message) : message));
        superError(r);
    }


    @Override
    public void error(JSONObject message) {
        Object r = errorMapping((F) JSON.parse(message.toString()));
        superError(r);
    }

    /**
     * Returns its input unchanged; a subclass may override it to reshape the value, and returning
     * null sends an empty success.
     */
    public Object successMapping(S result) {

        return result;
    }


    public Object errorMapping(F result) {
        return result;
    }

    /**
     * Unlike CordovaCallbackContext.success, this has no Boolean branch, so Booleans take the last
     * branch and are sent as "true" or "false".
     */
    public void superSuccess(Object result) {

        if (result == null) super.success();
        else if (result instanceof String) {
            super.success((String) result);
        } else if (result instanceof Integer) {
            super.success((int) result);
        } else if (result instanceof Map) {
            super.success(JsonParse.processMap((Map<String, Object>) result));
        } else if (result instanceof List) {
            super.success(JsonParse.processList((List<Object>) result));
        } else {
            super.success(JSON.toJSONString(result));
        }

    }

    public void superError(Object result) {

        // Casting null to String picks the String overload, so a null mapping still yields an
        // error result.
        if (result == null) super.error((String) null);
        else if (result instanceof String) {
            super.error((String) result);
        } else if (result instanceof Integer) {
            super.error((int) result);
        } else if (result instanceof Map) {
            super.error(JsonParse.processMap((Map<String, Object>) result));
        } else {
            super.error(JSON.toJSONString(result));
        }
    }
}
