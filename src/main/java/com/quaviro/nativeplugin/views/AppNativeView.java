/*
 * Hosts an AppFragment inside a FocusProxyLayout. createView builds the empty container, and each
 * properties update with a non-empty appCode loads the fragment. The native view channel turns the
 * fragment into a view that fills the container. Focus proxying is on only when the host's entry
 * engine is flutter.
 */
package com.quaviro.nativeplugin.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleObserver;

import com.quaviro.app.AppFragment;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.NativeViewProp;
import com.quaviro.nativeplugin.view.FocusProxyLayout;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;

import java.util.Map;

/**
 * 应用容器类
 */
public class AppNativeView extends NativeViewAbstract implements LifecycleObserver {
    public static final String VIEW_CODE = "app";
    /**
     * Set by the first load; while it is non-null, loadEngineFragment returns early, so later
     * appCode or entryPoint changes do not replace the running fragment.
     */
    protected AppFragment appFragment;
    protected FocusProxyLayout containerView;
    /**
     * 应用编号
     */
    protected String appCode;

    @NativeViewProp(name = "appCode")
    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    /**
     * 应用入口地址
     */
    protected String entryPoint;

    @NativeViewProp(name = "entryPoint")
    public void setEntryPoint(String entryPoint) {
        this.entryPoint = entryPoint;
    }

    /**
     * 传递给应用的参数
     */
    protected Map<String, Object> params;

    @Override
    public void updateProperties(Map<String, Object> props) {
        super.updateProperties(props);
        // An empty or null appCode skips loading, so entryPoint can arrive earlier and is read
        // when the load finally happens.
        if (!TextUtils.isEmpty(appCode)) {
            loadEngineFragment();
        }

    }

    protected void loadEngineFragment() {
        if (appFragment != null) {
            return;
        }
        // containerView is used here, so createView must have run; any earlier children are
        // cleared first.
        containerView.removeAllViews();
        this.appFragment = new AppFragment();
        this.appFragment.init(this.appCode, this.entryPoint, null);

        View baseView = nativeViewChannel.fragmentToView(getActivity(), appFragment);
        // -1 is MATCH_PARENT, so the fragment view fills the container in both directions.
        containerView.addView(baseView, new FrameLayout.LayoutParams(-1, -1));
    }


    public AppNativeView(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
    }


    @Override
    public View createView() {
        containerView = new FocusProxyLayout(getContext());
        containerView.setFocusProxyEnable(EntryInfoData.get(nativePluginChannel).getEngine() == EntryInfo.Engine.flutter);
        return containerView;
    }
}
