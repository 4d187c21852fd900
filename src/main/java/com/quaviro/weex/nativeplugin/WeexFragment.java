/*
 * Hosts a Weex page inside a fragment. onCreateView makes a FrameLayout, and load() then puts a
 * RenderContainer in it on the main thread, creates a WeexInstance and renders either a bundled
 * asset or a URL built from the entry info. Fragment lifecycle callbacks are forwarded to the
 * current instance, and resume and pause pass through a resumed flag so neither reaches the
 * instance twice in a row. The fragment also acts as a key/value store for plugins, passes
 * configuration changes to registered listeners, turns connectivity broadcasts into a
 * "networkStatus" global event and, after a render succeeds, turns back presses into an
 * "androidback" event. load dereferences entryInfo, so setEntryInfo has to run before the view is
 * created.
 */
package com.quaviro.weex.nativeplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.EntryInfoData;
import com.quaviro.nativeplugin.IDataProvider;
import com.quaviro.nativeplugin.IEntryInfoProvider;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.activity.IHostFragment;
import com.quaviro.utils.MainThreadUtil;
import com.quaviro.utils.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.utils.activity.IBackPressListener;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.RenderContainer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeexFragment extends HostFragment implements IWXRenderListener, IEntryInfoProvider, IDataProvider, IHostFragment, IBackPressListener  {

    /**
     * Log tag that receives only the first line of each render exception in onException.
     */
    public static String TAG_CONSOLE = "NativePluginConsole";

    protected FrameLayout weexLayout;
    protected EntryInfo entryInfo;
    /**
     * Backing map for the IDataProvider get/put pair; putting an existing key overwrites its
     * value.
     */
    protected HashMap<String,Object> dataProvider = new HashMap<>();

    protected RenderContainer renderContainer;
    protected WeexInstance wxsdkInstance;

    protected List<IOnHostFragmentListener> hostFragmentListeners = new ArrayList<>();
    /**
     * Shared by onResume/onPause and the IHostFragment resume/pause calls, so the instance sees a
     * resume only after a pause, and a pause only after a resume.
     */
    protected boolean resumed = false;

    /**
     * Stays null until the first successful render, so onBackPress returns false until then.
     */
    protected Method.Action onbackPressInterceptor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        weexLayout = new FrameLayout(getContext());
        load();
        return weexLayout;
    }

    protected void load(){
        MainThreadUtil.runOnMainThread(()->{
            renderContainer = new RenderContainer(getContext());
            // On refresh this drops the previous RenderContainer, so only the new one is attached.
            weexLayout.removeAllViews();
            weexLayout.addView(renderContainer, new FrameLayout.LayoutParams(-1, -1));

            String bundlePath = entryInfo.getBundlePath();
            String entryPoint = entryInfo.getEntryPoint();
            // createWxInstance destroys any previous instance first, so each load leaves one live
            // instance and one registered network receiver.
            createWxInstance();
            wxsdkInstance.setRenderContainer(renderContainer);
            wxsdkInstance.registerRenderListener(this);
            wxsdkInstance.setTrackComponent(true);


            if(TextUtils.isEmpty(bundlePath) && Uri.parse(entryInfo.getEntryPoint()).getScheme()==null){
                HashMap<String,Object> wxOptions = new HashMap<>();
                wxOptions.put("bundleUrl", "file:///android_asset/app_default_main/"+entryPoint);
                wxsdkInstance.render(
                        "Root",
                        WXFileUtils.loadAsset("app_default_main/"+entryPoint, getContext()),
                        wxOptions,
                        null, WXRenderStrategy.APPEND_ASYNC
                );
            }
            else{
                String url = entryPoint;
                if(!TextUtils.isEmpty(bundlePath)){
                    url = bundlePath+"/"+url;
                }
                HashMap<String,Object> wxOptions = new HashMap<>();
                wxOptions.put("bundleUrl", createBundleUrl(url, entryInfo.getArguments()));
                wxsdkInstance.renderByUrl(
                        "Root",
                        url,
                        wxOptions
                        ,null, WXRenderStrategy.APPEND_ASYNC
                );
            }


            // Calls "init" on the module registered as "nativePluginChannel" for this instance id,
            // which records the id and adds the channel to its static lookup list.
            WXBridgeManager.getInstance().callModuleMethod(wxsdkInstance.getInstanceId(),
                    "nativePluginChannel", "init", new JSONArray());
        });
    }

    protected void createWxInstance() {
        destroyWxInstance();
        wxsdkInstance = new WeexInstance(getContext(), this);
        // The receiver is registered on the instance's context, and destroyWxInstance unregisters
        // it from that same context.
        wxsdkInstance.getContext().registerReceiver(networkChangedBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * The field is not cleared, so after onDestroy it still refers to the destroyed instance until
     * createWxInstance replaces it.
     */
    protected void destroyWxInstance() {
        if(wxsdkInstance!=null) {
            wxsdkInstance.getContext().unregisterReceiver(networkChangedBroadcastReceiver);
            wxsdkInstance.onActivityDestroy();
        }
    }

    /**
     * Adds each argument whose key is not already in the url's query, so the url wins on
     * conflicts. For example, "a.js?x=1" with {x:2, y:"a b"} gives "a.js?x=1&y=a%20b". Appended
     * keys follow the map's iteration order.
     */
    protected static String createBundleUrl(String url, Map<String,Object> params){
        Map<String, String> urlParams = getUrlParams(url);
        String result = url;

        for (Map.Entry<String, Object> mapEntry : params.entrySet()) {
            String key = mapEntry.getKey();
            if(urlParams.containsKey(key))
                continue;
            result = appendQueryParam(result, key, mapEntry.getValue().toString());
        }
        return result;
    }

    public static String appendQueryParam(String url, String key, String value) {
        String urlParam = key + "=" + Uri.encode(value);
        return appendQueryParam(url, urlParam);
    }
    public static String appendQueryParam(String url, String urlParam) {
        // The separator depends only on whether any "?" is present: "a" becomes "a?k=v", and
        // "a?x=1" becomes "a?x=1&k=v".
        return url.indexOf("?")==-1 ? url + "?" + urlParam : url + "&" + urlParam;
    }

    /**
     * Only the text between the first and second "?" is parsed. Pairs without exactly one "=" are
     * skipped, so "u?a=1&b&c=x=y" gives {a:"1"}. Values are decoded but keys are not, and a
     * repeated key keeps its last value.
     */
    public static Map<String,String> getUrlParams(String url){
        String[] ss = url.split("[?]");
        if(ss.length<2)
            return new HashMap<>();
        Map<String,String> params = new HashMap<>();
        String[] kvArray = ss[1].split("[&]");
        for (String s : kvArray) {
            String[] p=s.split("[=]");
            if(p.length==2){
                params.put(p[0], Uri.decode(p[1]));
            }
        }
        return params;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This and the other lifecycle forwards use the instance created by load, so they depend
        // on load having run first.
        wxsdkInstance.onActivityCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        wxsdkInstance.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routed through onFragmentResume so that lifecycle and host calls share the resumed flag.
        onFragmentResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        wxsdkInstance.onActivityStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWxInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wxsdkInstance.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Captures the instance that rendered. After refresh, the new render's success replaces
        // the interceptor with one bound to the new instance.
        onbackPressInterceptor = ()->instance.fireGlobalEventCallback("androidback", null);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // The console tag gets only the first message line, while the full message and errCode go
        // under "WeexFragment".
        Log.e(TAG_CONSOLE, msg.split("\n")[0]);
        Log.e("WeexFragment", String.format("instance:%s,errCode:%s,msg:%s",instance,errCode,msg));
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
        // Rebuilds the container and instance through load, which destroys the old instance.
        load();
    }

    @Override
    public Method.Action addOnHostFragmentListener(IOnHostFragmentListener listener) {
        hostFragmentListeners.add(listener);
        // The returned action removes the listener. List.remove drops only the first occurrence,
        // so a listener added twice needs both actions.
        return ()->hostFragmentListeners.remove(listener);
    }

    @Override
    public void onFragmentResume() {
        // The "resume" global event fires only on a transition from paused to resumed.
        if(!resumed) {
            resumed = true;
            wxsdkInstance.onActivityResume();
            wxsdkInstance.fireGlobalEventCallback("resume", null);
        }
    }

    @Override
    public void onFragmentPause() {
        if(resumed) {
            resumed = false;
            wxsdkInstance.onActivityPause();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for(IOnHostFragmentListener hostFragmentListener : hostFragmentListeners){
            hostFragmentListener.onConfigurationChanged(newConfig);
        }
    }

    protected BroadcastReceiver networkChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For any state other than WIFI or MOBILE, statusString stays null and the page
            // receives status null.
            String statusString = null;
            NetworkUtil.NetworkState netWorkStatus = NetworkUtil.getNetworkState(context);
            switch (netWorkStatus){
                case WIFI:
                    statusString = "wifi";
                    break;
                case MOBILE:
                    statusString = "mobile";
                    break;
            }
            HashMap<String,Object> result = new HashMap<>();
            result.put("status", statusString);
            // Reads the field at broadcast time, so the event goes to whichever instance is
            // current.
            wxsdkInstance.fireGlobalEventCallback("networkStatus", result);
        }
    };

    @Override
    public boolean onBackPress() {
        // Returns true whenever the interceptor runs without throwing, so the press is consumed
        // whether or not the page handles it. A throw is printed and falls through to false,
        // leaving the press to the host.
        if(onbackPressInterceptor!=null){
            try {
                onbackPressInterceptor.invoke();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
