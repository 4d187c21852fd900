/*
 * Connects the plugin channel to a main-entry activity that is started, given a result and
 * finished. start builds an EntryInfo from the channel's stored EntryInfo and the request map,
 * gets an Intent from the creator function, launches it for a result with request code 1, and
 * registers an intercept bound to the caller's callback. Inside the launched activity, setResult
 * stores a result code and a "result" extra, which that intercept later turns into success or
 * error. getArguments and getEntryPoint only read the channel's stored EntryInfo.
 */
package com.quaviro.nativeplugin.plugins;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.util.Util;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Map;

public class MainEntryPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "mainEntry";

    public MainEntryPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }

    @NativeMethod
    public void start(Map<String,Object> obj, ICallbackContext callbackContext) throws Throwable {
        // A missing "animated" key counts as true, so only an explicit false adds the no-animation
        // extra.
        boolean animated = Util.getMapValue(obj,"animated",true);
        EntryInfo originEntryInfo = EntryInfoData.get(nativePluginChannel);
        EntryInfo entryInfo = EntryInfo.parseMap(originEntryInfo,obj);

        com.quaviro.utils.Method.Func2<android.app.Activity, EntryInfo, Intent> startMainEntryIntentCreatMethod = StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod();
        Intent startMainEntryActivityIntent = startMainEntryIntentCreatMethod.invoke(getActivity(),entryInfo);

        if(!animated){
            startMainEntryActivityIntent.putExtra("EXTRA_ACTIVITY_NO_ANIMATION",true);
        }
        // The intercept built below never checks the request code, so whatever result reaches it
        // completes the callback.
        getActivity().startActivityForResult(startMainEntryActivityIntent,1);

        // The callback is not completed here; it stays open until the launched activity returns a
        // result through the intercept.
        addActivityResultIntercept(createActivityCallbackIntercept(callbackContext));
    }

    @NativeMethod
    public void getArguments(Map<String,Object> obj,ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);

        callbackContext.success(entryInfo.getArguments());
    }

    @NativeMethod
    public void getEntryPoint(Map<String,Object> obj,ICallbackContext callbackContext) {
        EntryInfo entryInfo = EntryInfoData.get(nativePluginChannel);
        callbackContext.success(entryInfo.getEntryPoint());
    }

    @NativeMethod
    public void setResult(Map<String,Object> obj,ICallbackContext callbackContext){
        Intent resultData = new Intent();
        // isSuccess is unboxed in the ternary, so the map must hold a Boolean under "isSuccess";
        // data must be Serializable for the cast to succeed.
        Boolean isSuccess = (Boolean)obj.get("isSuccess");
        Object data = obj.get("data");
        resultData.putExtra("result",(Serializable)data);

        // The intercept maps RESULT_OK to success and RESULT_CANCELED to error, both carrying the
        // same "result" payload.
        getActivity().setResult(isSuccess?RESULT_OK:RESULT_CANCELED,resultData);
        callbackContext.success();
    }

    @NativeMethod
    public void close(Object arg, ICallbackContext callbackContext){
        getActivity().finish();
        callbackContext.success();
    }

    public static IActivityResultIntercept createActivityCallbackIntercept(ICallbackContext callbackContext){
        // With no result Intent the payload is null; any code other than RESULT_OK, such as
        // RESULT_CANCELED after the user backs out, goes to error.
        return (int requestCode, int resultCode, Intent data)->{
            Object result = null;
            if(data != null){
                result = data.getSerializableExtra("result");
            }
            if(resultCode == RESULT_OK){
                callbackContext.success(result);
            }else{
                callbackContext.error(result);
            }
        };
    }
}
