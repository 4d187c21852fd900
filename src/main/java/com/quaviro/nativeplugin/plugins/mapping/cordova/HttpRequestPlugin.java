/*
 * Maps a web-side ajax call onto the native "httpRequest" channel. Arguments are read by position
 * and packed into a parameter map. A bearer token from the global environment is added for
 * app-server URLs. The channel's reply, success or error, is reshaped into a map holding code and
 * returnValue before it reaches the callback.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.json.JsonUtil;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.plugins.AuthHttpRequestPlugin;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestPlugin extends PluginMappingBase {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    /**
     * Argument positions: 0 url, 1 data object, 2 method, 4 optional content type, 5 optional
     * header object, 6 timeout; index 3 is not read. A missing required entry throws JSONException
     * out of this method.
     */
    public void ajax(JSONArray args, CallbackContext callbackContext) throws Throwable {

        String url = args.getString(0);
        JSONObject data = args.getJSONObject(1);
        String type = args.getString(2);
        JSONObject header = JsonUtil.getJSONObject(args, 5, new JSONObject());
        String contentType = JsonUtil.getString(args, 4);
        if (TextUtils.isEmpty(contentType)) {
            contentType = "application/json; charset=UTF-8";
        }
        int timeout = args.getInt(6);

        EntryInfoData.get(getNativePluginChannel());
        String accessToken = (String) GlobalComponent.Holder.getInstance().getGlobalEnvironment().get("accessToken");
        // Authorization is set only when the token is non-empty and the URL passes isAppServer,
        // replacing any Authorization the caller sent. A token "abc" gives "Bearer abc".
        if (!TextUtils.isEmpty(accessToken) && AuthHttpRequestPlugin.isAppServer(url)) {
            header.put("Authorization", "Bearer " + accessToken);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("data", data);
        // The method is lowercased before it is passed on, e.g. "POST" becomes "post".
        params.put("method", type.toLowerCase());
        params.put("header", header);

        params.put("contentType", contentType);
        params.put("timeout", timeout);

        // Both mappings fill this same map with code and body under code and returnValue. The
        // caller therefore tells success from failure only by which callback fires.
        final Map<String, Object> result = new HashMap<>();

        executeChannel("httpRequest", "ajax", params, new CallbackMappingBase<Map<String, Object>, Map<String, Object>>(callbackContext) {
            @Override
            public Object successMapping(Map<String, Object> data) {
                result.put("code", data.get("code"));
                result.put("returnValue", data.get("body"));
                return result;
            }

            @Override
            public Object errorMapping(Map<String, Object> data) {
                result.put("code", data.get("code"));
                result.put("returnValue", data.get("body"));
                return result;
            }
        });

    }

}
