/*
 * Adapts an INativePluginChannel to INativeViewChannel by passing calls straight through to the
 * wrapped channel held in base. The only method that does not read base is fragmentToView, which
 * calls FragmentUtil directly with the activity and fragment it is given. Because the class is
 * abstract, it leaves any interface methods it does not implement to subclasses.
 */
package com.quaviro.nativeplugin.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.activity.FragmentUtil;

import java.util.Map;

public abstract class NativeViewChannelWrapper implements INativeViewChannel {

    /**
     * Channel that every delegating method reads; the constructor does not check it, so it must be
     * non-null before any of those methods is called.
     */
    protected INativePluginChannel base;

    public NativeViewChannelWrapper(INativePluginChannel base){
        this.base = base;
    }

    @Override
    public Context getContext() {
        return base.getContext();
    }

    @Override
    public Activity getActivity() {
        return base.getActivity();
    }

    @Override
    public IHostFragment getHostFragment() {
        return base.getHostFragment();
    }

    @Override
    public void fireGlobalEvent(String eventName, Map<String, Object> params) {
        base.fireGlobalEvent(eventName, params);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept activityResultIntercept){
        base.addActivityResultIntercept(activityResultIntercept);
    }

    @Override
    public IDataProvider getDataProvider() {
        return base.getDataProvider();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver observer) {
        base.addLifecycleObserver(observer);
    }

    /**
     * Builds the fragment's view through FragmentUtil with the caller's Activity, which need not
     * be the one the wrapped channel returns.
     */
    @Override
    public View fragmentToView(Activity activity, Fragment fragment) {
        return FragmentUtil.fragmentToView(activity, fragment);
    }

    @Override
    public NativePluginManager getNativePluginManager(){
        return base.getNativePluginManager();
    }

    @Override
    public IMethodObj wrapperMethodObj(String methodId){
        return base.wrapperMethodObj(methodId);
    }
}
