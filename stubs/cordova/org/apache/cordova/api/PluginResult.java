// Stand-in for Cordova 2.x's PluginResult (org.apache.cordova.api): a status and a message for the page's callback.
package org.apache.cordova.api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    /** The statuses with the numbers the page's cordova.js knows them by. */
    public enum Status {
        NO_RESULT(0), OK(1), CLASS_NOT_FOUND_EXCEPTION(2), INVALID_ACTION(7), JSON_EXCEPTION(8), ERROR(9);

        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private final Status status;
    /** The message as a JavaScript literal. */
    private final String jsMessage;

    public PluginResult(Status status) {
        this("null", status);
    }

    public PluginResult(Status status, String message) {
        this(message == null ? "null" : JSONObject.quote(message), status);
    }

    public PluginResult(Status status, int message) {
        this(String.valueOf(message), status);
    }

    public PluginResult(Status status, boolean message) {
        this(String.valueOf(message), status);
    }

    public PluginResult(Status status, JSONObject message) {
        this(message.toString(), status);
    }

    public PluginResult(Status status, JSONArray message) {
        this(message.toString(), status);
    }

    /** Bytes go to the page as a base64 string. */
    public PluginResult(Status status, byte[] message) {
        this(JSONObject.quote(Base64.encodeToString(message, Base64.NO_WRAP)), status);
    }

    private PluginResult(String jsMessage, Status status) {
        this.status = status;
        this.jsMessage = jsMessage;
    }

    /** The script that hands this result to the page's callback; the callback is kept only for NO_RESULT. */
    public String toCallbackJs(String callbackId) {
        boolean success = status == Status.OK || status == Status.NO_RESULT;
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status.code + ","
                + jsMessage + "," + (status == Status.NO_RESULT) + ");";
    }
}
