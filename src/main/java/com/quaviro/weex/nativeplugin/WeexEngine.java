/*
 * Plugs the Weex runtime into the host's engine interface. initialize sets up Weex with this
 * package's image, HTTP, drawable and WebSocket adapters, lets an optional static hook adjust the
 * builder, then registers the built-in modules and web component, every native view type, the
 * XML-declared plugins and BindingX. createEngineFragment wraps each entry in a WeexFragment.
 * openDebugMode scans a QR code and points the Weex devtools proxy at the scanned address.
 */
package com.quaviro.weex.nativeplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.bindingx.plugin.weex.BindingX;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.IEngine;
import com.quaviro.nativeplugin.activity.HostFragment;
import com.quaviro.nativeplugin.service.IService;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewManager;
import com.quaviro.utils.Method;
import com.quaviro.utils.activity.ActivityResultAction;
import com.quaviro.utils.activity.IActivityResultActionManager;
import com.quaviro.weex.httpadapter.OkHttpAdapter;
import com.quaviro.weex.imageadapter.DrawableLoader;
import com.quaviro.weex.imageadapter.ImageAdapter;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.quaviro.weex.nativeplugin.view.ComponentTemplateAllocatee;
import com.quaviro.weex.view_extra.WXWebExtra;
import com.quaviro.weex.wsadapter.raw.DefaultWebSocketAdapterFactory;
import com.quaviro.weex.wsadapter.stomp.StompWsModule;
import com.google.zxing.CaptureActivity;
import com.google.common.base.Function;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;

public class WeexEngine implements IEngine {
    /**
     * Optional hook that must be set before initialize. It runs after the defaults are set, so it
     * can replace any adapter; its exceptions are printed and initialization continues.
     */
    public static Method.Action1<InitConfig.Builder> weexInitConfigBuilderSetting;
    @Override
    public EntryInfo.Engine getEngineType() {
        return EntryInfo.Engine.weex;
    }

    @Override
    public void initialize(Application app) {
        InitConfig.Builder initConfigBuilder=new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setHttpAdapter(new OkHttpAdapter())
                .setDrawableLoader(new DrawableLoader())
                .setWebSocketAdapterFactory(new DefaultWebSocketAdapterFactory());
        if(weexInitConfigBuilderSetting!=null){
            try{
                weexInitConfigBuilderSetting.invoke(initConfigBuilder);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
        try {
            // The modules and components below are registered only after the SDK has been
            // initialized.
            WXSDKEngine.initialize(app, initConfigBuilder.build());
            WXSDKEngine.registerModule("nativePluginChannel", WeexNativePluginChannel.class);
            WXSDKEngine.registerModule("StompWs", StompWsModule.class);
            WXSDKEngine.registerComponent("web", WXWebExtra.class);

            registViewTypes();

            // Failures here are RuntimeExceptions, not WXException, so they escape the catch below
            // and BindingX is not registered.
            ConfigXmlLoader.getInstance().loadExtra(app);

            BindingX.register();

        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HostFragment createEngineFragment(EntryInfo entryInfo) {
        WeexFragment fragment=new WeexFragment();
        fragment.setEntryInfo(entryInfo);
        return fragment;
    }

    @Override
    public IService createEngineService() {
        // This engine has no service, so callers always get null.
        return null;
    }

    @Override
    public void openDebugMode(final Context context, IActivityResultActionManager activityResultActionManager) {
        Intent intent=new Intent(context, CaptureActivity.class);
        intent.setAction("com.quaviro.zxing.client.android.SCAN");
        activityResultActionManager.startActivityForResult(intent, new ActivityResultAction(activityResultActionManager){
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // Only RESULT_OK is handled; a cancelled scan does nothing.
                if(Activity.RESULT_OK==resultCode){
                    String url=data.getStringExtra("result");
                    // An empty result shows a long toast and leaves the debug settings unchanged.
                    if(TextUtils.isEmpty(url)){
                        Toast.makeText(context, "抱歉,什么都没扫描到", Toast.LENGTH_LONG).show();
                    }else{
                        // The proxy URL is the _wx_devtool query parameter of the scanned text;
                        // Uri returns null when that parameter is absent.
                        WXEnvironment.sRemoteDebugProxyUrl = Uri.parse(url).getQueryParameter("_wx_devtool");
                        WXEnvironment.sDebugServerConnectable = true;
                        // Reloads so that the new debug proxy settings take effect.
                        WXSDKEngine.reload();
                        Toast.makeText(context, "devtool", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * For each native view builder registered with NativeViewManager, a WXComponent class is
     * produced under the same name and registered. A failure is printed for that entry only, and
     * the rest are still registered.
     */
    protected static void registViewTypes(){
        Map<String, Function<INativeViewChannel, INativeView>> buildViewMap = NativeViewManager.getRegistNativeViewBuilderMap();
        for (Map.Entry<String, Function<INativeViewChannel, INativeView>> entry : buildViewMap.entrySet()) {
            Class<? extends WXComponent> component = ComponentTemplateAllocatee.alloc(entry.getKey(), entry.getValue());
            try {
                WXSDKEngine.registerComponent(entry.getKey(), component);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
