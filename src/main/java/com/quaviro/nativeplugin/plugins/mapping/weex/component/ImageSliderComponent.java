/*
 * Exposes an image cover slider to Weex as a component. The base class calls createNativeView,
 * which builds the ImageCoverSliderNativeView and keeps it here. Each @WXComponentProp setter then
 * forwards one Weex attribute to that view. The four constructors only pass their arguments to the
 * matching base constructor.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.component;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.views.ImageCoverSliderNativeView;
import com.quaviro.weex.nativeplugin.mapping.ComponentMappingBase;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class ImageSliderComponent extends ComponentMappingBase {
	/**
	 * Null until createNativeView runs; the prop setters dereference it, so they rely on the view
	 * existing before any attribute is applied.
	 */
	protected ImageCoverSliderNativeView nativeView;
	public ImageSliderComponent(WXSDKInstance instance, WXVContainer parent,
			String instanceId, boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, instanceId, isLazy,basicComponentData);
	}

	public ImageSliderComponent(WXSDKInstance instance, WXVContainer parent,
			boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, isLazy,basicComponentData);
	}

	public ImageSliderComponent(WXSDKInstance instance, WXVContainer parent,BasicComponentData basicComponentData) {
		super(instance, parent,basicComponentData);
	}
	
	public ImageSliderComponent(WXSDKInstance instance, WXVContainer parent,int type,BasicComponentData basicComponentData) {
		super(instance, parent,type,basicComponentData);
	}

	@Override
	protected INativeView createNativeView(INativeViewChannel nativeViewChannel) {
		nativeView = new ImageCoverSliderNativeView(nativeViewChannel);
		return nativeView;
	}
	
	@WXComponentProp(name = "items")
    public void setSrc(String items) {
		nativeView.setItems(items);
    }
	
	@WXComponentProp(name = "pos")
    public void setPosition(String pos) {
		nativeView.setPosition(pos);
    }
	
	@WXComponentProp(name = "interval")
    public void setInterval(String interval) {
		nativeView.setInterval(interval);
    }
	
	@WXComponentProp(name = "auto")
    public void setIsAuto(boolean isAuto) {
		nativeView.setIsAuto(isAuto);
    }
	
	@WXComponentProp(name = "radius")
    public void setRadius(String radius) {
		nativeView.setRadius(radius);
    }
}
