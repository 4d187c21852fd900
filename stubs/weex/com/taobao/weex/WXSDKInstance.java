// Stand-in for Weex's WXSDKInstance (com.taobao.weex): one page. It holds the page's modules (made on their first call
// through WXBridgeManager) and passes the host's lifecycle to them. The JavaScript renderer is not part of this host,
// so render requests are answered with onException, and events meant for the page's script are only logged.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXLogUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    public static final String ERR_RENDER_UNSUPPORTED = "wx_render_unsupported";
    private static final AtomicInteger ids = new AtomicInteger();

    private final Context mContext;
    private final String mInstanceId;
    private RenderContainer renderContainer;
    private IWXRenderListener renderListener;
    private boolean trackComponent;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(ids.incrementAndGet());
        WXBridgeManager.getInstance().registerInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    /** A child page (an embedded page) of this one. */
    protected WXSDKInstance newNestedInstance() {
        return new WXSDKInstance(mContext);
    }

    public void setRenderContainer(RenderContainer renderContainer) {
        this.renderContainer = renderContainer;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void setTrackComponent(boolean trackComponent) {
        this.trackComponent = trackComponent;
    }

    /** Renders a page from its script; answered with onException, as no renderer runs here. */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        renderUnsupported(pageName + " (" + (options != null ? options.get("bundleUrl") : null) + ")");
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        renderUnsupported(pageName + " (" + url + ")");
    }

    private void renderUnsupported(final String page) {
        final IWXRenderListener listener = renderListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onException(this, ERR_RENDER_UNSUPPORTED, "The Weex JavaScript renderer is not part of this host; can't render " + page));
    }

    /** An event for the page's global event listeners. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        WXLogUtils.d("WXSDKInstance", "global event " + eventName + " of instance " + mInstanceId + " (no JS runtime): " + params);
    }

    /** An event for the page's listeners on a module. */
    public void fireModuleEvent(String eventName, WXModule module, Map<String, Object> params) {
        WXLogUtils.d("WXSDKInstance", "module event " + eventName + " of " + module.getClass().getSimpleName() + ", instance "
                + mInstanceId + " (no JS runtime): " + params);
    }

    public void onActivityCreate() {
        for (WXModule m : WXBridgeManager.getInstance().getModules(mInstanceId)) {
            m.onActivityCreate();
        }
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule m : WXBridgeManager.getInstance().getModules(mInstanceId)) {
            m.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The page is gone: its modules hear onActivityDestroy, and Destroyable ones are destroyed. */
    public void onActivityDestroy() {
        for (WXModule m : WXBridgeManager.getInstance().getModules(mInstanceId)) {
            m.onActivityDestroy();
        }
        WXBridgeManager.getInstance().destroyInstance(mInstanceId);
        renderListener = null;
    }
}
