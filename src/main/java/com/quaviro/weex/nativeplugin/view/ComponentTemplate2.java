/*
 * Concrete subclass of ComponentTemplateBase that adds no behavior of its own. Its four
 * constructors forward every argument unchanged to the matching base constructors, giving a
 * separate class whose behavior is the base's.
 */
package com.quaviro.weex.nativeplugin.view;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * Constructors differ only in whether they also supply instanceId, isLazy or type, and each passes
 * these straight to super.
 */
public class ComponentTemplate2 extends ComponentTemplateBase {

    public ComponentTemplate2(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public ComponentTemplate2(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public ComponentTemplate2(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public ComponentTemplate2(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }
}
