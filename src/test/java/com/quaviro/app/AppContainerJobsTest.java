package com.quaviro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.almetix.pdfsupport.DocumentActivity;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginZipInstaller;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.FaceLockScreenActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.apps.AppsJobsTest;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import bingo.link.appcontainer.LinkMainEntryActivity;
import bingo.link.appcontainer.activity.LinkAppActivity;

import facesdk.FaceVerifyModule;

import org.apache.cordova.CordovaWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app container as the program sets it up (LinkAppContainerInit), from the start: light apps opened from the
 * market with the built-in plugin mounted from the assets, and pages of both engines reaching the native plugins
 * and the Cordova plugins the assets' config registers (issue 37).
 */
@RunWith(RobolectricTestRunner.class)
public class AppContainerJobsTest {
    AppStart start;

    @Rule
    public TestName name = new TestName();

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        AppsJobsTest.newContainer();
        start.launch();
        String user = name.getMethodName().startsWith("face") ? "carol" : "alice";
        start.loginAs(user, user + "123");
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

    /**
     * Issue 37: a page's call of the signing reader's plugin, registered in the assets' Cordova config, opens the reader on
     * the document it unpacks (the password's length and the password, then the PDF); the reader's licence check refuses
     * it (-2), and the reader closes back to the page.
     */
    @Test
    public void cordovaPageOpensTheSigningReaderWhoseLicenceCheckRefuses() throws Exception {
        Activity page = openApp("Notice Board");
        start.waitFor(() -> AppsJobsTest.find(page.getWindow().getDecorView()) != null);
        File signed = File.createTempFile("contract", ".pdf");
        byte[] pdf = "%PDF-1.4\n%%EOF\n".getBytes();
        java.nio.file.Files.write(signed.toPath(), ByteBuffer.allocate(8 + pdf.length).putInt(4).put("1234".getBytes()).put(pdf).array());
        CordovaWebView webView = (CordovaWebView) AppsJobsTest.find(page.getWindow().getDecorView());
        webView.pluginManager.exec("IAppPDFSupport", "openPDFView", "cb1",
                new org.json.JSONArray().put("alice").put("file://" + signed.getAbsolutePath()).put("not-a-licence").put(false).put("Contract").toString());
        start.waitFor(() -> start.front() instanceof DocumentActivity
                || String.valueOf(shadowOf((WebView) webView).getLastEvaluatedJavascript()).startsWith("cordova.callbackFromNative(\"cb1\","));
        Activity reader = start.front();
        assertTrue(shadowOf((WebView) webView).getLastEvaluatedJavascript(), reader instanceof DocumentActivity);
        java.lang.reflect.Field result = DocumentActivity.class.getDeclaredField("documentResult");
        result.setAccessible(true);
        assertEquals(-2, result.getInt(reader));
        start.tap("Close");
        start.waitFor(() -> start.front() == page);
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

    /**
     * Issue 45: carol's face enrolled on the phone is registered at the face service. The market's app marked
     * verifyType=face_capture (Canteen Menu) opens only once its face lock has had the face checked at the server:
     * not for bob's, then for hers. A Weex page's faceDistinguish gets the people the server finds the face of: Carol
     * Wang for hers, nobody for a face nobody registered. (A tall phone shows the market's whole list.)
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void faceCheckedAtTheServerOpensTheMarkedAppAndNamesItsOwner() throws Exception {
        byte[] carol = {7, 8, 9}, bob = {4, 5, 6}, nobody = {1, 1, 1};
        FaceVerifyModule.enroll(carol);
        openApp("Canteen Menu");
        start.waitFor(() -> start.front() instanceof FaceLockScreenActivity);
        Activity lock = start.front();
        FaceVerifyModule.show(bob);
        TextView tip = lock.findViewById(com.quaviro.sled.settings.R.id.unable_tip_view);
        start.waitFor(() -> tip.getText().length() > 0);
        assertEquals(lock.getString(com.quaviro.sled.common.R.string.verify_fail), tip.getText().toString());
        assertTrue(start.front() == lock);
        // the face went to the server: its check's dialog showed
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        tip.performClick();
        FaceVerifyModule.show(carol);
        start.waitFor(() -> start.front() instanceof LinkAppActivity);
        assertEquals("canteen", start.front().getIntent().getStringExtra("code"));
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            start.step();
        }

        WeexNativePluginChannel.weexNativePluginChannels.clear();
        openApp("Weather");
        start.waitFor(() -> WeexNativePluginChannel.weexNativePluginChannels.size() == 1);
        String instanceId = WeexNativePluginChannel.weexNativePluginChannels.get(0).mWXSDKInstance.getInstanceId();
        for (byte[] face : new byte[][]{carol, nobody}) {
            AtomicReference<Object> found = new AtomicReference<>();
            JSONArray args = new JSONArray();
            args.add(new HashMap<String, Object>());
            args.add((JSCallback) new Callback(found));
            args.add((JSCallback) new Callback(found));
            WXBridgeManager.getInstance().callModuleMethod(instanceId, "faceVerify", "faceDistinguish", args);
            start.step();
            FaceVerifyModule.show(face);
            start.waitFor(() -> found.get() != null);
            org.json.JSONArray people = new org.json.JSONArray((String) found.get());
            assertEquals(face == carol ? "Carol Wang" : null, people.length() == 0 ? null : people.getJSONObject(0).getString("name"));
            assertTrue(people.length() < 2);
        }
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
