package com.quaviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.AppContainer;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.app.installer.AppInstaller;
import com.quaviro.cordova260.nativeplugin.CordovaFragment;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.mainentry.MainEntryActivity;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.weex.nativeplugin.WeexFragment;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.extensions.RxHelper;

/**
 * The app container as the program sets it up (AppContainer.init): light apps and plugins mounted
 * from the assets, and pages of both engines reaching the native plugins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppContainerJobsTest {
    Application app;

    ATCompileUtil.AppServiceApiType serviceApiType = ATCompileUtil.ATApp.APP_SERVICE_API_TYPE;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ATCompileUtil.ATApp.APP_SERVICE_API_TYPE = ATCompileUtil.AppServiceApiType.V2;
        AppContainer.init(app, new AppContainer.ConfigBuilder());
        AppContainer.instance.reset();
    }

    /** The next test's app has its own service type: the container's services and records are looked up again for it. */
    @After
    public void tearDown() {
        ATCompileUtil.ATApp.APP_SERVICE_API_TYPE = serviceApiType;
        AppContainer.instance.reset();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static <T extends FragmentActivity> Fragment entryFragment(T activity) {
        return activity.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Job 5: the built-in app installs from its asset package, is recorded and opens its page (through
     * the main-entry screen the container starts entries with); so does the plugin.
     */
    @Test
    public void builtinAppAndPluginComeFromTheAssets() throws Throwable {
        IAppModel guide = AppDataServiceApi.getInstance().getAppInfo("guide");
        assertEquals("User Guide", guide.getName());
        RxHelper.runSync(AppInstaller.getInstance().install(app, guide), null);
        assertTrue(AppInstaller.getInstance().isInstalled(app, guide, null));
        AppDataHandler.getAppDataHandlerImpl().save(guide);
        assertEquals(1, AppDataHandler.getAppDataHandlerImpl().getByCode("guide").getVersionNumber());

        File page = new File(app.getExternalFilesDir("apps"), "guide/1/index.html");
        assertTrue(page.exists());
        Intent intent = (Intent) com.quaviro.nativeplugin.activity.StartMainEntryActivityMethod.getStartMainEntryIntentCreatorMethod()
                .invoke(Robolectric.buildActivity(FragmentActivity.class).setup().get(), AppDataHandler.toEntryInfo(guide, null, null));
        MainEntryActivity activity = Robolectric.buildActivity(MainEntryActivity.class, intent).setup().get();
        CordovaWebView webView = (CordovaWebView) ((ViewGroup) entryFragment(activity).getView()).getChildAt(0);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf((WebView) webView).getLastLoadedUrl());

        PluginModel hello = BuiltinPluginServiceApi.getInstance().getPluginInfo("hello", null);
        RxHelper.runSync(PluginInstaller.getInstance().install(app, hello), null);
        assertTrue(PluginInstaller.getInstance().isAvailable(app, hello, null));
        assertTrue(new File(app.getExternalFilesDir("plugins"), "hello/1/index.html").exists());
    }

    static ActivityController<MainEntryActivity> open(Application app, EntryInfo.Engine engine, String entryPoint) {
        EntryInfo entryInfo = EntryInfo.parseUri(null, entryPoint);
        entryInfo.setEngine(engine);
        return Robolectric.buildActivity(MainEntryActivity.class,
                new Intent(app, MainEntryActivity.class).putExtra("entryInfo", entryInfo)).setup();
    }

    /** Job 3: a Cordova page's call through the native-plugin channel reaches the plugin and its answer comes back to the page. */
    @Test
    public void cordovaPageCallsANativePlugin() throws Exception {
        ActivityController<MainEntryActivity> page = open(app, EntryInfo.Engine.cordova260, "http://127.0.0.1/pages/form.html?who=alice");
        MainEntryActivity activity = page.get();
        CordovaFragment fragment = (CordovaFragment) entryFragment(activity);
        CordovaWebView webView = (CordovaWebView) ((ViewGroup) fragment.getView()).getChildAt(0);
        assertEquals("http://127.0.0.1/pages/form.html?who=alice", shadowOf((WebView) webView).getLastLoadedUrl());

        webView.pluginManager.exec("nativePluginChannel", "exec", "cb1", "{\"code\":\"mainEntry\",\"action\":\"getArguments\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"cb1\",true,"));
        assertTrue(js, js.contains("\"who\":\"alice\""));

        // an unknown plugin is answered with an error, not left waiting
        webView.pluginManager.exec("nativePluginChannel", "exec", "cb2", "{\"code\":\"nope\",\"action\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) webView).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb2\",false,"));
        // and the page then closes cleanly
        page.pause().stop().destroy();
    }

    /** Job 4: a Weex light app's modules are registered and a module call returns the plugin's result. */
    @Test
    public void weexPageModuleCallReturnsItsResult() throws Exception {
        WeexNativePluginChannel.weexNativePluginChannels.clear();
        ActivityController<MainEntryActivity> page = open(app, EntryInfo.Engine.weex, "http://127.0.0.1/bundles/main.js?city=Hangzhou");
        MainEntryActivity activity = page.get();
        assertTrue(entryFragment(activity) instanceof WeexFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, WeexNativePluginChannel.weexNativePluginChannels.size());
        String instanceId = WeexNativePluginChannel.weexNativePluginChannels.get(0).mWXSDKInstance.getInstanceId();

        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Object> error = new AtomicReference<>();
        Map<String, Object> call = new HashMap<>();
        call.put("code", "mainEntry");
        call.put("action", "getArguments");
        JSONArray args = new JSONArray();
        args.add("exec");
        args.add(call);
        args.add((JSCallback) new Callback(result));
        args.add((JSCallback) new Callback(error));
        WXBridgeManager.getInstance().callModuleMethod(instanceId, "nativePluginChannel", "execute", args);
        waitFor(() -> result.get() != null || error.get() != null);
        assertEquals("Hangzhou", ((Map) result.get()).get("city"));

        call.put("code", "missing");
        WXBridgeManager.getInstance().callModuleMethod(instanceId, "nativePluginChannel", "execute", args);
        waitFor(() -> error.get() != null);
        assertNotNull(error.get());
        // and the page then closes cleanly, its channel gone
        page.pause().stop().destroy();
        assertTrue(WeexNativePluginChannel.weexNativePluginChannels.isEmpty());
    }

    static class Callback implements JSCallback {
        final AtomicReference<Object> target;

        Callback(AtomicReference<Object> target) {
            this.target = target;
        }

        @Override
        public void invoke(Object data) {
            target.set(data == null ? "" : data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }
}
