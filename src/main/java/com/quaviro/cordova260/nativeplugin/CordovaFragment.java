package com.quaviro.cordova260.nativeplugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quaviro.cordova260.nativeplugin.channel.CordovaNativePluginChannel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.IBackPressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CordovaPlugin;

/**
 * Hosts one Cordova 2.6 page. The page reaches the native plugins through the
 * "nativePluginChannel" service and the mapped plugins of the config files.
 */
public class CordovaFragment extends HostFragment implements IEntryInfoProvider, IDataProvider, IBackPressListener {

    public static final String NATIVE_PLUGIN_CHANNEL_SERVICE = "nativePluginChannel";

    protected static final ExecutorService threadPool = Executors.newCachedThreadPool();

    protected EntryInfo entryInfo;
    protected HashMap<String, Object> dataProvider = new HashMap<>();
    protected CordovaContext cordovaContext;
    protected CordovaWebView webView;
    protected CordovaPlugin activityResultCallback;
    protected List<IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();
    protected boolean resumed = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        FrameLayoutSoftKeyboardDetect root = new FrameLayoutSoftKeyboardDetect(this, metrics.widthPixels, metrics.heightPixels);

        cordovaContext = new CordovaContext(getActivity(), this);
        webView = new CordovaWebView(cordovaContext);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        if (CordovaEngine.changeUserAgentFunc != null) {
            try {
                webView.getSettings().setUserAgentString(
                        CordovaEngine.changeUserAgentFunc.invoke(webView.getSettings().getUserAgentString()));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (CordovaEngine.changeWebSettingFunc != null) {
            try {
                CordovaEngine.changeWebSettingFunc.invoke(webView.getSettings());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        webView.pluginManager.addService(NATIVE_PLUGIN_CHANNEL_SERVICE, CordovaNativePluginChannel.class.getName());
        ConfigXmlLoader.getInstance().loadExtra(getContext(), webView.pluginManager);

        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        load();
        return root;
    }

    protected void load() {
        webView.loadUrl(createUrl());
    }

    /**
     * The entry point under the bundle path; a bare entry point without a bundle path is an asset
     * of app_default_main. Arguments are added to the query.
     */
    protected String createUrl() {
        String bundlePath = entryInfo.getBundlePath();
        String entryPoint = entryInfo.getEntryPoint();
        String url;
        if (TextUtils.isEmpty(bundlePath) && Uri.parse(entryPoint).getScheme() == null) {
            url = "file:///android_asset/app_default_main/" + entryPoint;
        } else if (!TextUtils.isEmpty(bundlePath)) {
            url = bundlePath + "/" + entryPoint;
        } else {
            url = entryPoint;
        }
        for (Map.Entry<String, Object> argument : entryInfo.getArguments().entrySet()) {
            if (argument.getValue() == null || url.contains("?" + argument.getKey() + "=") || url.contains("&" + argument.getKey() + "=")) {
                continue;
            }
            url += (url.contains("?") ? "&" : "?") + argument.getKey() + "=" + Uri.encode(argument.getValue().toString());
        }
        return url;
    }

    public CordovaNativePluginChannel getNativePluginChannel() {
        return (CordovaNativePluginChannel) webView.pluginManager.getPlugin(NATIVE_PLUGIN_CHANNEL_SERVICE);
    }

    public void sendJavascript(String statement) {
        if (webView != null) {
            webView.sendJavascript(statement);
        }
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int requestCode) {
        this.activityResultCallback = plugin;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CordovaPlugin callback = activityResultCallback;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.handleDestroy();
            webView = null;
        }
    }

    @Override
    public void setEntryInfo(EntryInfo entryInfo) {
        this.entryInfo = entryInfo;
        EntryInfoData.put(this, entryInfo);
    }

    @Override
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    @Override
    public Object get(String key) {
        return dataProvider.get(key);
    }

    @Override
    public void put(String key, Object value) {
        dataProvider.put(key, value);
    }

    @Override
    public void refresh() {
        if (webView != null) {
            load();
        }
    }

    @Override
    public void onFragmentPause() {
        if (resumed) {
            resumed = false;
            sendJavascript("cordova.fireDocumentEvent('pause');");
        }
    }

    @Override
    public void onFragmentResume() {
        if (!resumed) {
            resumed = true;
            sendJavascript("cordova.fireDocumentEvent('resume');");
        }
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        hostFragmentListeners.add(listener);
        return () -> hostFragmentListeners.remove(listener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IOnHostFragmentListener listener : hostFragmentListeners) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
