/*
 * Exposes a native web view to Weex as a component. createNativeView builds and keeps the
 * WebNativeview, and the "src" and "cookies" attributes are forwarded to it. The constructors only
 * pass through to the base.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.component;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.views.web.WebNativeview;
import com.quaviro.weex.nativeplugin.mapping.ComponentMappingBase;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class WebComponent extends ComponentMappingBase {
	/**
	 * Null until createNativeView runs, and both setters dereference it.
	 */
	protected WebNativeview webNativeview;
	public WebComponent(WXSDKInstance instance, WXVContainer parent,
			String instanceId, boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, instanceId, isLazy,basicComponentData);
	}

	public WebComponent(WXSDKInstance instance, WXVContainer parent,
			boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, isLazy,basicComponentData);
	}

	public WebComponent(WXSDKInstance instance, WXVContainer parent,BasicComponentData basicComponentData) {
		super(instance, parent,basicComponentData);
	}
	
	public WebComponent(WXSDKInstance instance, WXVContainer parent,int type,BasicComponentData basicComponentData) {
		super(instance, parent,type,basicComponentData);
	}

	@Override
	protected INativeView createNativeView(INativeViewChannel nativeViewChannel) {
		webNativeview = new WebNativeview(nativeViewChannel);
		return webNativeview;
	}

	@WXComponentProp(name = "src")
    public void setUrl(String url) {
		// Loading starts as soon as "src" is set, with null as the second loadUrl argument.
		webNativeview.loadUrl(url, null);
    }

	@WXComponentProp(name = "cookies")
	public void setCookies(String cookies) {
		// The cookie string is passed through as a single unparsed value.
		webNativeview.setCookies(cookies);
	}
	
}
