/*
 * Weex module that bridges a page to native plugins. WeexFragment.load calls init, which records
 * the instance id and adds the module to a static list that findWeexNativePluginChannel searches.
 * execute passes each operation to a NativePluginManager with a WeexCallbackContext wrapping the
 * JS callbacks. Context, activity, host fragment, data provider and lifecycle all resolve through
 * the WeexInstance's owning WeexFragment. Activity results go to an ActivityResultHandler, and
 * destroy removes the module from the list and destroys the plugin manager.
 */
package com.quaviro.weex.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.json.JsonParse;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.ActivityResultHandler;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.weex.nativeplugin.WeexFragment;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WeexNativePluginChannel extends WXModule implements INativePluginChannel, Destroyable {

    /**
     * Static registry shared by all channels. Entries are added in init, removed in destroy, and
     * searched by instanceId.
     */
    public static List<WeexNativePluginChannel> weexNativePluginChannels = new ArrayList<>();

    protected String instanceId;

    protected ActivityResultHandler activityResultHandler = new ActivityResultHandler();
    protected NativePluginManager nativePluginManager = new NativePluginManager(this);

    @JSMethod(uiThread = false)
    public void init(){
        // Makes init idempotent: once instanceId is set, later calls leave the list unchanged, so
        // the channel appears in it only once.
        if(!TextUtils.isEmpty(instanceId)){
            return;
        }
        instanceId = this.mWXSDKInstance.getInstanceId();
        weexNativePluginChannels.add(this);
    }

    @JSMethod(uiThread = false)
    public void execute(String opt, Map<String,Object> pluginObj, JSCallback success, JSCallback error){
        try {
            LogPrint.debug("WeexNativePluginChannel", String.format("opt:%s , pluginObjString:%s", opt, JsonParse.processObject(pluginObj).toString()));
            WeexCallbackContext weexCallbackContext = new WeexCallbackContext(success, error);
            nativePluginManager.actionPluginObj(opt, pluginObj, weexCallbackContext);
        } catch (Throwable e) {
            e.printStackTrace();
            // If error is null, the failure is dropped after being logged.
            if (error != null) {
                error.invoke(e.getMessage());
            }
        }
    }

    @Override
    public Context getContext() {
        return mWXSDKInstance.getContext();
    }

    @Override
    public Activity getActivity() {
        // Assumes the instance context is an Activity; any other context makes this cast throw
        // ClassCastException.
        return (Activity) getContext();
    }

    @Override
    public IHostFragment getHostFragment() {
        return getWeexFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String,Object> params) {
        mWXSDKInstance.fireGlobalEventCallback(eventName, params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The superclass handling runs first; then results pass to the interceptors added through
        // addActivityResultIntercept.
        activityResultHandler.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept) {
        activityResultHandler.addActivityResultIntercept(activityResultIntercept);
    }

    @Override
    public IDataProvider getDataProvider() {
        return getWeexFragment();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        getWeexFragment().getLifecycle().addObserver(observer);
    }


    @Override
    public NativePluginManager getNativePluginManager() {
        return nativePluginManager;
    }

    @Override
    public IMethodObj wrapperMethodObj(String methodId) {
        return null;
    }

    @Override
    public void destroy() {
        weexNativePluginChannels.remove(this);
        nativePluginManager.destroy();
    }

    protected WeexFragment getWeexFragment(){
        // Assumes the module's instance is a WeexInstance, as instances made by WeexFragment and
        // their nested instances are.
        return ((WeexInstance)mWXSDKInstance).getWeexFragment();
    }

    public static WeexNativePluginChannel findWeexNativePluginChannel(String instanceId) {
        for(WeexNativePluginChannel weexNativePluginChannel : weexNativePluginChannels){
            // Returns the first channel with an equal id, or null after a full scan with no match.
            if(weexNativePluginChannel.instanceId.equals(instanceId)){
                return weexNativePluginChannel;
            }
        }
        return null;
    }
}
