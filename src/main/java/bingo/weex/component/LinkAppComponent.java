/*
 * Binds a Weex component to an AppNativeView. The base mapping class asks createNativeView for the
 * native view, and the two annotated setters forward the "code" and "url" attributes from the Weex
 * template to that view. The four constructors only pass their arguments through to the matching
 * base constructor.
 */
package bingo.weex.component;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.views.AppNativeView;
import com.quaviro.weex.nativeplugin.mapping.ComponentMappingBase;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class LinkAppComponent extends ComponentMappingBase
{
    public LinkAppComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);

    }

    public LinkAppComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public LinkAppComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }
    public LinkAppComponent(WXSDKInstance instance, WXVContainer parent, int type,BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    /**
     * Set only inside createNativeView. The prop setters use it without a null check, so they
     * depend on the view existing before any attribute arrives.
     */
    protected AppNativeView appNativeView;

    @Override
    protected INativeView createNativeView(INativeViewChannel nativeViewChannel)
    {
        // Stores the view in the field as well as returning it, which is how the setters below
        // reach it later.
        return appNativeView = new AppNativeView(nativeViewChannel);
    }

    @WXComponentProp(name = "code")
    public void setAppCode(String code)
    {
        appNativeView.setAppCode(code);
    }

    @WXComponentProp(name = "url")
    public void setAppUrl(String url)
    {
        // The "url" attribute becomes the view's entry point.
        appNativeView.setEntryPoint(url);
    }
}
