/*
 * Acts as the Cordova plugin that carries JavaScript calls into the NativePluginManager and gives
 * managed plugins the host activity, fragment, lifecycle, global events and activity results.
 * initialize must run before execute or onDestroy, since it creates the manager they use. A call
 * arrives as an action name plus a JSON string, which fastjson parses into a map; the map is
 * wrapped with a CordovaCallbackContext and handed to the manager. Activity results come back
 * through the shared ActivityResultHandler. The host fragment and data provider are reached by
 * casting the Cordova interface to CordovaContext.
 */
package com.quaviro.cordova260.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleObserver;

import com.alibaba.fastjson.JSON;
import com.quaviro.cordova260.nativeplugin.CordovaContext;
import com.quaviro.cordova260.nativeplugin.CordovaFragment;
import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.LogPrint;

import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONException;

public class CordovaNativePluginChannel extends CordovaPlugin implements INativePluginChannel {

    protected NativePluginManager nativePluginManager;
    /**
     * Shared dispatcher for activity results; it holds every intercept registered through
     * addActivityResultIntercept.
     */
    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        nativePluginManager = new NativePluginManager(this);
    }

    @Override
    public boolean execute(final String opt, final String pluginObjString, final CallbackContext callbackContext) throws JSONException {
        try {
            LogPrint.debug("CordovaNativePluginChannel", String.format("opt:%s , pluginObjString:%s", opt, pluginObjString));

            // The cast needs the payload to be a JSON object; an array or a plain string makes the
            // cast throw, and the catch below reports that.
            final Map<String, Object> pluginObj = (Map<String, Object>) JSON.parse(pluginObjString);
            execute(opt, pluginObj, callbackContext);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure, from parsing or from the manager, reaches JavaScript as an error
            // holding only the exception message, and false tells Cordova the action was not
            // handled.
            callbackContext.error(e.getMessage());
            return false;
        }


    }

    /**
     * Skips the JSON string step for callers that already hold a parsed map, as
     * PluginMappingBase.executeChannel does.
     */
    public void execute(final String opt, final Map<String, Object> pluginObj, final CallbackContext callbackContext) throws Throwable {

        CordovaCallbackContext cordovaCallbackContext = new CordovaCallbackContext(callbackContext);

        nativePluginManager.actionPluginObj(opt, pluginObj, cordovaCallbackContext);
    }


    @Override
    public Context getContext() {
        return (Context) cordova.getActivity();
    }

    @Override
    public Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    public IHostFragment getHostFragment() {
        return getCordovaFragment();
    }


    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        // With no params the JavaScript function receives the literal null; event "ready" runs
        // "ready(null);". Otherwise it receives the params' JSON text as its single argument.
        String paramString = "null";
        if (params != null)
            paramString = JsonParse.processObject(params).toString();
        // The event name is used as a JavaScript expression as it stands, so it must name a
        // function reachable globally in the web view.
        webView.sendJavascript(eventName + "(" + paramString + ");");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        activityResultHandler.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        activityResultHandler.addActivityResultIntercept(activityResultIntercept);
        // Makes this plugin the receiver of activity results, so onActivityResult above runs and
        // passes each result to the handler; it is set again on each registration.
        cordova.setActivityResultCallback(this);
    }

    @Override
    public IDataProvider getDataProvider() {
        return getCordovaFragment();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        // Observers follow the host fragment's lifecycle, not the activity's.
        getCordovaFragment().getLifecycle().addObserver(observer);
    }


    @Override
    public NativePluginManager getNativePluginManager() {
        return nativePluginManager;
    }

    @Override
    public IMethodObj wrapperMethodObj(String methodId) {
        return null;
    }

    protected CordovaFragment getCordovaFragment() {
        // Needs the CordovaInterface to be a CordovaContext; any other host makes this cast throw
        // ClassCastException.
        return ((CordovaContext) cordova).getCordovaFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands teardown to the manager after Cordova's own onDestroy has run.
        nativePluginManager.destroy();
    }
}
