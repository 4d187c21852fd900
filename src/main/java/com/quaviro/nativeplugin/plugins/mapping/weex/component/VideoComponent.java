/*
 * Exposes a native video player to Weex as a component. createNativeView builds the
 * VideoNativeView and keeps it here. The @WXComponentProp setters forward "src", "autoplay",
 * "playstatus" and "seek" to it, and the four constructors only forward to the base.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.component;

import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.views.VideoNativeView;
import com.quaviro.weex.nativeplugin.mapping.ComponentMappingBase;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

public class VideoComponent extends ComponentMappingBase {
	/**
	 * Null until createNativeView runs, so every setter below depends on that call having happened
	 * first.
	 */
	protected VideoNativeView  nativeVideoView;
	public VideoComponent(WXSDKInstance instance, WXVContainer parent,
			String instanceId, boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, instanceId, isLazy,basicComponentData);
	}

	public VideoComponent(WXSDKInstance instance, WXVContainer parent,
			boolean isLazy,BasicComponentData basicComponentData) {
		super(instance, parent, isLazy,basicComponentData);
	}

	public VideoComponent(WXSDKInstance instance, WXVContainer parent,BasicComponentData basicComponentData) {
		super(instance, parent,basicComponentData);
	}
	
	public VideoComponent(WXSDKInstance instance, WXVContainer parent,int type,BasicComponentData basicComponentData) {
		super(instance, parent,type,basicComponentData);
	}

	@Override
	protected INativeView createNativeView(INativeViewChannel nativeViewChannel) {
		nativeVideoView = new VideoNativeView(nativeViewChannel);
		return nativeVideoView;
	}
	
	@WXComponentProp(name = "src")
    public void setSrc(String src) {
		// The "src" attribute becomes the view's URL.
		nativeVideoView.setUrl(src);
    }
	
	@WXComponentProp(name = "autoplay")
    public void setAutoPlay(boolean isAuto) {
		nativeVideoView.setAutoPlay(isAuto);
    }
	
	@WXComponentProp(name = "playstatus")
	public void setStatus(String status) {
		nativeVideoView.setStatus(status);
	}

	@WXComponentProp(name = "seek")
	public void setSeek(int seek) {
		nativeVideoView.setSeek(seek);
	}
}
