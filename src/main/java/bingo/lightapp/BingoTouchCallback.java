/*
 * Adapts the ICallback contract onto a Cordova CallbackContext, so shared code can report results
 * without knowing which bridge it serves. Success values go to the CallbackContext overload that
 * matches their runtime type, and errors accept only strings, JSON objects and integers.
 */
package bingo.lightapp;

import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class BingoTouchCallback implements ICallback {
    protected CallbackContext callbackContext;

    public BingoTouchCallback(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void success() {
        callbackContext.success();
    }

    @Override
    public void success(Object val) {
        // The checks run in order. A Map is wrapped in a new JSONObject, while null, Long, Boolean
        // or any unlisted type falls through to the plain success, so that value is not delivered.
        if(val instanceof String){
            callbackContext.success((String) val);
        }
        else if(val instanceof JSONObject){
            callbackContext.success((JSONObject) val);
        }
        else if(val instanceof Map){
            callbackContext.success(new JSONObject((Map)val));
        }
        else if(val instanceof JSONArray){
            callbackContext.success((JSONArray) val);
        }
        else if(val instanceof byte[]){
            callbackContext.success((byte[]) val);
        }
        else if(val instanceof Integer){
            callbackContext.success((int)val);
        }
        else{
            callbackContext.success();
        }
    }

    @Override
    public void error(Object val) {
        // Only these three types reach the error callback; any other value, including null, sends
        // nothing.
        if(val instanceof String){
            callbackContext.error((String) val);
        }
        else if(val instanceof JSONObject){
            callbackContext.error((JSONObject) val);
        }
        else if(val instanceof Integer){
            callbackContext.error((int) val);
        }
    }
}
