/*
 * Embeds the host's main entry engine fragment in a FocusProxyLayout. The constructor copies
 * engine and bundle path from the host entry info, and the entryPoint and engine props override
 * them. Each properties update with a non-empty entry point creates a fresh fragment through
 * EngineFragmentFactory and shows it as a full-size child of the container.
 */
package com.quaviro.nativeplugin.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.mainentry.EngineFragmentFactory;
import com.quaviro.nativeplugin.view.FocusProxyLayout;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;

import java.util.Map;

/**
 * 主应用的首页
 */
public class MainEntryNativeView extends NativeViewAbstract {

    public static final String VIEW_CODE = "mainEntry";
    protected HostFragment entryFragment;
    protected FocusProxyLayout containerView;
    /**
     * Per-view entry settings; the setters here change this object and not the host's entry info.
     */
    protected EntryInfo entryInfo = new EntryInfo();


    /**
     * 主应用的首页（继承主应用的入口参数）
     */
    public MainEntryNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);

        //初始化时默认使用宿主的入口参数

        EntryInfo parentEntryInfo = EntryInfoData.get(nativePluginChannel);


        entryInfo.setEngine(parentEntryInfo.getEngine());
        entryInfo.setBundlePath(parentEntryInfo.getBundlePath());

        // With no bundle path, it is taken from the directory part of the host entry point. For
        // example, "a/b/index.js" gives "a/b". An entry point without "/" gives an empty path.
        if (TextUtils.isEmpty(entryInfo.getBundlePath())) {
            // Reached only when the host has no bundle path; the host entry point must then be
            // non-null.
            int separatorIndex = parentEntryInfo.getEntryPoint().lastIndexOf("/");
            String relativePath = separatorIndex >= 0 ? parentEntryInfo.getEntryPoint().substring(0, separatorIndex) : "";
            entryInfo.setBundlePath(relativePath);
        }

    }

    @NativeViewProp(name = "entryPoint")
    protected void setEntryPoint(String entryPoint) {
        entryInfo.setEntryPoint(entryPoint);
    }

    @NativeViewProp(name = "engine")
    protected void setEngine(String engine) {
        entryInfo.setEngine(engine);
    }


    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
        // Every update with an entry point creates a new fragment and replaces the container's
        // previous child; nothing guards against reloading.
        if (!TextUtils.isEmpty(entryInfo.getEntryPoint())) {
            loadEngineFragment();
        }

    }

    protected void loadEngineFragment() {
        containerView.removeAllViews();
        // The factory result is cast to HostFragment, so for this entryInfo it must return that
        // type.
        this.entryFragment = (HostFragment) EngineFragmentFactory.getInstance().create(entryInfo);


        View baseView = nativeViewChannel.fragmentToView(getActivity(), this.entryFragment);
        containerView.addView(baseView, new FrameLayout.LayoutParams(-1, -1));
    }


    @Override
    public View createView() {
        containerView = new FocusProxyLayout(getContext());
        // Focus proxying follows the engine known when the view is created; an engine prop applied
        // later does not change it.
        containerView.setFocusProxyEnable(this.entryInfo.getEngine() == EntryInfo.Engine.flutter);
        return containerView;
    }
}
