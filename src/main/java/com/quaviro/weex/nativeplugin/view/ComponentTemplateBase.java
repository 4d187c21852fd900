/*
 * Base Weex component for the pooled template classes, wrapping a native view built by the builder
 * that ComponentTemplateAllocatee recorded for the runtime subclass. Every constructor runs
 * initialize, which calls the nativePluginChannel module's init for this instance, wraps this
 * component and the instance's plugin channel in a ComponentChannel, and builds the INativeView
 * from it. Host view creation, property updates, JS execute calls and destroy are then forwarded
 * to that view.
 */
package com.quaviro.weex.nativeplugin.view;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.weex.nativeplugin.WeexFragment;
import com.quaviro.weex.nativeplugin.WeexInstance;
import com.quaviro.weex.nativeplugin.channel.WeexCallbackContext;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.google.common.base.Function;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Map;

public class ComponentTemplateBase extends WXComponent {
    protected View componentHostView;
    protected INativeView nativeView;

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
        this.initialize();
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
        this.initialize();
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.initialize();
    }

    public ComponentTemplateBase(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        this.initialize();
    }

    /**
     * initialize calls this before the instance's channel is looked up, and it passes an empty
     * argument array.
     */
    protected void ensureWeexChannelInit() {
        WXBridgeManager.getInstance().callModuleMethod(getInstanceId(), "nativePluginChannel", "init", new JSONArray());
    }

    protected void initialize() {
        ensureWeexChannelInit();
        // Runs inside the constructor, so getClass() must already have a builder allocated;
        // otherwise getViewBuilder yields null and apply throws NullPointerException.
        this.nativeView = initNativeView(new ComponentChannel(this, WeexNativePluginChannel.findWeexNativePluginChannel(getInstanceId())));
    }

    @Override
    public void destroy() {
        super.destroy();
        // The native view is torn down after the Weex side.
        this.nativeView.onDestory();
    }

    protected INativeView initNativeView(INativeViewChannel nativeViewChannel) {
        Function<INativeViewChannel, INativeView> viewBuilder = ComponentTemplateAllocatee.getViewBuilder(getClass());
        return viewBuilder.apply(nativeViewChannel);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return createViewCache();
    }

    protected View createViewCache() {
        // Caching means createView runs at most once per component, even when the host view is
        // requested again.
        if (componentHostView == null) {
            componentHostView = nativeView.createView();
        }
        return componentHostView;
    }

    /**
     * Called from JS off the UI thread. success and error are wrapped in a WeexCallbackContext for
     * the native view to reply through, and any throwable from exec goes to error as its message.
     */
    @JSMethod(uiThread = false)
    public void execute(String actionName, Object params, JSCallback success, JSCallback error){
        try {
            WeexCallbackContext weexCallbackContext = new WeexCallbackContext(success, error);
            this.nativeView.exec(actionName, params, weexCallbackContext);
        } catch (Throwable e){
            e.printStackTrace();
            error.invoke(e.getMessage());
        }
    }

    protected WeexFragment getWeexFragment() {
        // The component's instance must be a WeexInstance, or the cast throws ClassCastException.
        return ((WeexInstance)getInstance()).getWeexFragment();
    }

    @Override
    public void updateProperties(Map props) {
        // Weex applies the props first, and then the native view receives the same map.
        super.updateProperties(props);
        this.nativeView.updateProperties(props);
    }
}
