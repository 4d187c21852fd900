/*
 * Gives component classes a base whose native view is produced by the subclass. The overridden
 * initNativeView forwards the channel unchanged to the abstract createNativeView, so a concrete
 * mapping component only has to supply that one factory method. Each of the four constructors
 * passes its arguments straight to the ComponentTemplateBase constructor with the same parameters.
 */
package com.quaviro.weex.nativeplugin.mapping;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.weex.nativeplugin.view.ComponentTemplateBase;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

abstract public class ComponentMappingBase extends ComponentTemplateBase {
    public ComponentMappingBase(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    public ComponentMappingBase(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public ComponentMappingBase(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public ComponentMappingBase(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected INativeView initNativeView(INativeViewChannel nativeViewChannel) {
        return createNativeView(nativeViewChannel);
    }

    /**
     * Build and return the view for the given channel. Whatever this returns becomes the result of
     * initNativeView.
     */
    abstract protected INativeView createNativeView(INativeViewChannel nativeViewChannel);
}
