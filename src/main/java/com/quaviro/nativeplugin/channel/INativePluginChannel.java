/*
 * Gives a plugin its link to the host: the activity and context, the plugin manager and data
 * provider, named method-object wrapping, global events, lifecycle observers, the current host
 * fragment, and activity-result intercepts.
 */
package com.quaviro.nativeplugin.channel;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;

import java.util.Map;

/**
 * 插件Channel
 *      方法调用
 *      事件监听或触发
 */
public interface INativePluginChannel {


    Activity getActivity();

    Context getContext();

    NativePluginManager getNativePluginManager();
    IDataProvider getDataProvider();

    IMethodObj wrapperMethodObj(String methodObjName);

    /**
     * Fires an event by name to global listeners and passes its argument map along.
     */
    void fireGlobalEvent(final String eventName, final Map<String, Object> args);

    /**
     * Registers an observer of the host's lifecycle.
     */
    void addLifecycleObserver(LifecycleObserver lifecycleObserver);

    /**
     * 获取当前HostFragment
     */
    IHostFragment getHostFragment();

    /**
     * 添加Activity结果拦截器
     */
    void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept);
}
