/*
 * Base for Cordova plugins that handle an action with their own method or pass it on to the shared
 * native plugin channel. execute first uses reflection to call a method named after the action
 * that takes a JSONArray and a CallbackContext. If there is no such method and a native plugin
 * name was set, it builds a map with code, action and params keys. That map goes to
 * CordovaNativePluginChannel.execute with the opt "exec". The channel is found by casting the
 * Cordova interface to CordovaContext.
 */
package com.quaviro.cordova260.nativeplugin.mapping;

import android.text.TextUtils;

import com.quaviro.cordova260.nativeplugin.CordovaContext;
import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.utils.DataConverter;
import com.quaviro.utils.LogPrint;
import com.quaviro.utils.exception.ExceptionUtil;
import com.quaviro.utils.reflect.Reflector;

import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PluginMappingBase extends CordovaPlugin {
    /**
     * Code of the native plugin that receives actions with no matching method; when empty, those
     * actions return false.
     */
    String nativePluginName;

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        LogPrint.debug("PluginMappingBase", String.format("plugin:%s,action:%s,rawArgs:%s", this.getClass().getSimpleName(), action, rawArgs));
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        try {

            // The parameter classes given here make the lookup match a method taking a JSONArray
            // and a CallbackContext, named after the action.
            Reflector.tryGet(this, action + "({0},{1})",
                    new Object[]{args, callbackContext}, new Class[]{JSONArray.class, CallbackContext.class});
            return true;
        } catch (NoSuchMethodException e) {
            // With no plugin name there is nowhere to forward, so false tells Cordova the action
            // is unknown.
            if (TextUtils.isEmpty(nativePluginName)) {
                e.printStackTrace();
                return false;
            }
            // Only the first argument is forwarded, and getJSONObject needs it to be a JSON
            // object; args [{"id":3}] sends params {"id":3}, and empty args send null params.
            executeChannel(nativePluginName, action, args.length() > 0 ? args.getJSONObject(0) : null, callbackContext);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            callbackContext.error(ExceptionUtil.getStackMessage(e));
            // Returns true because the failure has already been reported to JavaScript through the
            // callback.
            return true;
        }
    }

    public void executeChannel(final String pluginCode, final String action, final Object params, final CallbackContext callbackContext) {
        try {
            HashMap<String, Object> pluginObj = new HashMap<>();
            pluginObj.put("code", pluginCode);
            pluginObj.put("action", action);


            pluginObj.put("params", DataConverter.json2native(params));


            ((CordovaNativePluginChannel) getNativePluginChannel()).execute("exec", pluginObj, callbackContext);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // The stack message, not just the exception message, is sent so the JavaScript side
            // sees where forwarding failed.
            callbackContext.error(ExceptionUtil.getStackMessage(throwable));
        }
    }

    public INativePluginChannel getNativePluginChannel() {
        CordovaContext cordovaContext = (CordovaContext) cordova;
        CordovaNativePluginChannel cordovaNativePluginChannel = cordovaContext.getNativePluginChannel();

        return cordovaNativePluginChannel;
    }

    public void setNativePluginName(String nativePluginName) {
        this.nativePluginName = nativePluginName;
    }
}
