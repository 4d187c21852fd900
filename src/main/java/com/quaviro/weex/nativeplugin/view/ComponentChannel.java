/*
 * Channel wrapper tied to one component. Context, activity, host fragment, global events,
 * activity-result intercepts, the data provider and lifecycle observers are all served by the
 * wrapped base channel. View events go instead to the component's own fireEvent.
 */
package com.quaviro.weex.nativeplugin.view;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.nativeplugin.activity.result.IActivityResultIntercept;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.view.NativeViewChannelWrapper;

import java.util.Map;

public class ComponentChannel extends NativeViewChannelWrapper {
    protected  ComponentTemplateBase component;
    public ComponentChannel(ComponentTemplateBase component, INativePluginChannel base) {
        super(base);
        this.component = component;
    }

    /**
     * Empty here. Every override below except fireViewEvent runs this first, so a subclass can
     * override it to prepare state before each delegated call.
     */
    protected void ensureWxInstance() {


    }


    @Override
    public Context getContext() {
        ensureWxInstance();
        return super.getContext();
    }

    @Override
    public Activity getActivity() {
        ensureWxInstance();
        return super.getActivity();
    }

    @Override
    public IHostFragment getHostFragment() {
        ensureWxInstance();
        return super.getHostFragment();
    }

    @Override
    public void fireGlobalEvent(String name, Map<String, Object> params) {
        ensureWxInstance();
        super.fireGlobalEvent(name, params);
    }

    @Override
    public void addActivityResultIntercept(IActivityResultIntercept resultIntercept) {
        ensureWxInstance();
        super.addActivityResultIntercept(resultIntercept);
    }

    @Override
    public IDataProvider getDataProvider() {
        ensureWxInstance();
        return super.getDataProvider();
    }

    @Override
    public void addLifecycleObserver(LifecycleObserver lifecycleObserver) {
        ensureWxInstance();
        super.addLifecycleObserver(lifecycleObserver);
    }

    @Override
    public void fireViewEvent(String eventName, Map<String, Object> params) {
        // View events bypass the base channel and are fired on the component this wrapper was
        // built for.
        component.fireEvent(eventName, params);
    }
}
