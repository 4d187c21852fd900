/*
 * Sends action strings to the discovery API's invoke through a local broadcast, and pairs each
 * send with optional success and fail callbacks held in a shared static stack. sendAction pushes a
 * Callback and broadcasts. The receiver, once added by regist, pops the oldest Callback and runs
 * the action on BaseActivity.currentActivity. Without regist, broadcasts reach no receiver and
 * pushed callbacks stay queued.
 */
package com.quaviro.sled.thirdparty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;

import java.util.Map;
import java.util.Stack;

public class ActionParamInvoker {
    public static final String ACTION_PARAMS_INVOKE = "com.quaviro.action.action_params_invoke";

    /**
     * Callbacks are pushed by sendAction and taken from the bottom by the receiver, so they pair
     * first-in first-out. A broadcast that arrives with an empty stack gets no callback.
     */
    public static Stack<Callback> callbackStack = new Stack<>();

    /**
     * Takes the oldest callback, reads the action string, and calls invoke with the success
     * action. Any Throwable thrown there is printed and passed to fail, if the callback has one.
     * sendAction puts no params extra, so for its broadcasts params is null.
     */
    protected static BroadcastReceiver actionParamsInvokeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Callback callback = null;
            try {
                if(!callbackStack.isEmpty())
                    callback = callbackStack.remove(0);
                String actionParamString = intent.getStringExtra("actionParam");
                Map<String, String> params = (Map<String, String>) intent.getSerializableExtra("params");
                ModuleApiManager.getDiscoveryApi().invoke(BaseActivity.currentActivity, actionParamString, params,callback.success);
            } catch (Throwable e) {
                e.printStackTrace();
                if(callback != null && callback.fail != null)
                    callback.fail.invoke(e);
            }
        }
    };

    /**
     * Registers the single static receiver for ACTION_PARAMS_INVOKE. unregist removes that same
     * instance, so the two calls pair across contexts of the same app.
     */
    public static void regist(Context context) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(actionParamsInvokeReceiver, new IntentFilter(ACTION_PARAMS_INVOKE));
    }

    public  static void unregist(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(actionParamsInvokeReceiver);
    }

    /**
     * A callback with both actions null is still pushed, which keeps one stack entry per broadcast
     * so later sends pair with their own callbacks.
     */
    public static void sendAction(Context context, String actionParamString) {
        sendAction(context, actionParamString, null, null);
    }

    /**
     * The callback is pushed before the broadcast is sent so that the receiver can take it.
     */
    public static void sendAction(Context context, String actionParamString, Method.Action1<Object> success, Method.Action1<Throwable> fail) {
        Callback callback = new Callback();
        callback.success = success;
        callback.fail = fail;
        callbackStack.push(callback);

        Intent intent = new Intent(ACTION_PARAMS_INVOKE);
        intent.putExtra("actionParam", actionParamString);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Either field may be null. The receiver checks fail before calling it.
     */
    public static class Callback {
        public Method.Action1<Object> success;
        public Method.Action1<Throwable> fail;
    }
}
