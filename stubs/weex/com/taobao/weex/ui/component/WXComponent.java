// Stand-in for Weex's WXComponent (com.taobao.weex.ui.component): a native view of a page. Its host view is made on first
// use; properties are applied through the setters marked @WXComponentProp.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final String mInstanceId;
    private final BasicComponentData mBasicComponentData;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        this(instance, parent, instance.getInstanceId(), false, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, instance.getInstanceId(), isLazy, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, instance.getInstanceId(), false, basicComponentData);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mInstanceId = instanceId;
        mBasicComponentData = basicComponentData;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getRef() {
        return mBasicComponentData != null ? mBasicComponentData.mRef : null;
    }

    /** The component's view, made by initComponentHostView on first use. */
    public T getHostView() {
        if (mHost == null && mInstance != null) {
            mHost = initComponentHostView(mInstance.getUIContext());
        }
        return mHost;
    }

    protected T initComponentHostView(Context context) {
        return null;
    }

    /** Applies each property through the setter marked @WXComponentProp with its name. */
    public void updateProperties(Map props) {
        if (props == null) return;
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop == null || m.getParameterTypes().length != 1 || !props.containsKey(prop.name())) continue;
            try {
                Object value = props.get(prop.name());
                m.invoke(this, value == null ? null : TypeUtils.cast(value, m.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance()));
            } catch (Exception e) {
                WXLogUtils.e("WXComponent " + prop.name(), e);
            }
        }
    }

    /** An event for the page's listeners on this component. */
    public void fireEvent(String eventName, Map<String, Object> params) {
        WXLogUtils.d("WXComponent", "event " + eventName + " of component " + getRef() + ", instance " + mInstanceId
                + " (no JS runtime): " + params);
    }

    public void destroy() {
        mHost = null;
        mInstance = null;
    }
}
