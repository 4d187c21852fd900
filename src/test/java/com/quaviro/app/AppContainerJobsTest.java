package com.quaviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginZipInstaller;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.apps.AppsJobsTest;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import bingo.link.appcontainer.LinkMainEntryActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app container as the program sets it up (LinkAppContainerInit), from the start: light apps opened from the
 * market with the built-in plugin mounted from the assets, and pages of both engines reaching the native plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContainerJobsTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        AppsJobsTest.newContainer();
        start.launch();
        start.loginAs("alice", "alice123");
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** Opens the light app as a user does (Discover → App store → the app → Download → Open); returns its screen. */
    Activity openApp(String name) {
        start.tap("Discover");
        start.tapInto("App store");
        start.tapInto(name);
        start.tap("Download");
        return start.tapInto("Open");
    }

    /**
     * Job 5: before a light app's first page shows, the built-in plugin installs from its asset package; the page's
     * call to it opens the plugin's page through the main-entry screen the container starts entries with. (The
     * built-in app of the assets opens by its action link: AppsJobsTest.builtinAppOpensItsPage.)
     */
    @Test
    public void builtinPluginComesFromTheAssets() throws Throwable {
        Activity page = openApp("Notice Board");
        start.waitFor(() -> AppsJobsTest.find(page.getWindow().getDecorView()) != null);
        PluginModel hello = BuiltinPluginServiceApi.getInstance().getPluginInfo("hello", null);
        assertTrue(PluginInstaller.getInstance().isAvailable(start.app, hello, null));
        File entry = new File(PluginZipInstaller.INSTALL_DIR, "hello/1/index.html");
        assertTrue(entry.exists());

        CordovaWebView webView = (CordovaWebView) AppsJobsTest.find(page.getWindow().getDecorView());
        webView.pluginManager.exec("nativePluginChannel", "exec", "cb1", "{\"code\":\"hello\",\"action\":\"start\"}");
        start.waitFor(() -> start.front() instanceof LinkMainEntryActivity);
        assertEquals("file://" + entry.getAbsolutePath(), AppsJobsTest.lastUrl(start.front()));
    }

    /** Job 3: a Cordova page's call through the native-plugin channel reaches the plugin and its answer comes back to the page. */
    @Test
    public void cordovaPageCallsANativePlugin() throws Exception {
        Activity page = openApp("Notice Board");
        start.waitFor(() -> String.valueOf(AppsJobsTest.lastUrl(page)).contains("/apps/notice/1/index.html?__securityType=0"));
        CordovaWebView webView = (CordovaWebView) AppsJobsTest.find(page.getWindow().getDecorView());

        webView.pluginManager.exec("nativePluginChannel", "exec", "cb1", "{\"code\":\"mainEntry\",\"action\":\"getArguments\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf((WebView) webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"cb1\",true,"));
        assertTrue(js, js.contains("\"__securityType\":\"0\""));

        // an unknown plugin is answered with an error, not left waiting
        webView.pluginManager.exec("nativePluginChannel", "exec", "cb2", "{\"code\":\"nope\",\"action\":\"x\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) webView).getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"cb2\",false,"));
        // and the page then closes cleanly
        page.finish();
        start.step();
    }

    /** Job 4: a Weex light app's modules are registered and a module call returns the plugin's result. */
    @Test
    public void weexPageModuleCallReturnsItsResult() throws Exception {
        WeexNativePluginChannel.weexNativePluginChannels.clear();
        Activity page = openApp("Weather");
        start.waitFor(() -> WeexNativePluginChannel.weexNativePluginChannels.size() == 1);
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
        start.waitFor(() -> result.get() != null || error.get() != null);
        assertEquals("0", ((Map) result.get()).get("__securityType"));

        call.put("code", "missing");
        WXBridgeManager.getInstance().callModuleMethod(instanceId, "nativePluginChannel", "execute", args);
        start.waitFor(() -> error.get() != null);
        assertNotNull(error.get());
        // and the page then closes cleanly, its channel gone
        page.finish();
        start.step();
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
