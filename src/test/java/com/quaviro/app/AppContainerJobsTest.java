package com.quaviro.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.GridView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.almetix.pdfsupport.DocumentActivity;
import com.quaviro.app.builtin.BuiltinPluginServiceApi;
import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.camera.imgselector.ImageLoad.PhotoSelectActivity;
import com.quaviro.db.PluginModel;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginInstaller;
import com.quaviro.nativeplugin.plugins.mount.installer.PluginZipInstaller;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.FaceLockScreenActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.view.ProgressDialog;
import com.quaviro.sled.apps.AppsJobsTest;
import com.quaviro.sled.media.MediaDevice;
import com.quaviro.sled.schedule.PartSteps;
import com.quaviro.sled.util.QrCodeCreator;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.weex.nativeplugin.channel.WeexNativePluginChannel;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;

import bingo.link.appcontainer.LinkMainEntryActivity;
import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.touch.newcore.plugins.wheel.WheelView;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app container as the program sets it up (LinkAppContainerInit), from the start: light apps opened from the
 * market with the built-in plugin mounted from the assets, and pages of both engines reaching the native plugins
 * and the Cordova plugins the assets' config registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppContainerJobsTest.PageScripts.class)
public class AppContainerJobsTest {
    AppStart start;

    @Rule
    public TestName name = new TestName();

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        PageScripts.run.clear();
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
     * Before a light app's first page shows, the built-in plugin installs from its asset package; the page's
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
        // of the plugin's stored versions, the latest (the one a call mounts) is the highest by number: 10 after 9
        for (String version : new String[]{"9", "10"}) {
            PluginModel model = new PluginModel();
            model.setCode("hello");
            model.setVersionCode(version);
            model.save();
        }
        assertEquals("10", PluginModel.getLatestByCode("hello").getVersionCode());
    }

    /**
     * An update the server puts out while the opened app runs is offered; turned down, the running page stays
     * as it is, not opened again.
     */
    @Test
    public void updateTurnedDownLeavesTheRunningPage() throws Exception {
        Activity page = openApp("Notice Board");
        start.waitFor(() -> String.valueOf(AppsJobsTest.lastUrl(page)).contains("/apps/notice/1/index.html?"));
        start.waitFor(() -> PullAppCacheService.getInstance().getCacheApp("notice") != null);
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            start.step();
        }
        start.backend.apps.publish("notice", 2, null);
        start.tapInto("App desktop");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notice Board\n"));
        start.touch("Notice Board");
        start.waitFor(() -> start.front() instanceof LinkAppActivity && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AppFragment app = null;
        for (Fragment host : ((FragmentActivity) start.front()).getSupportFragmentManager().getFragments())
            for (Fragment child : host.getChildFragmentManager().getFragments())
                if (child instanceof AppFragment) app = (AppFragment) child;
        Fragment running = app.entryFragment;
        assertNotNull(running);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        start.step();
        assertSame(running, app.entryFragment);
    }

    /** A Cordova page's call through the native-plugin channel reaches the plugin and its answer comes back to the page. */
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
     * A page's call of the signing reader's plugin, registered in the assets' Cordova config, opens the reader on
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
        webView.pluginManager.exec("IAppPDFSupportPlugin", "openPDFView", "cb1",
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

    CordovaWebView web;
    int calls;

    /** Opens the Notice Board's Cordova page; its web view is web. */
    Activity openPage() {
        Activity page = openApp("Notice Board");
        start.waitFor(() -> AppsJobsTest.find(page.getWindow().getDecorView()) != null);
        web = (CordovaWebView) AppsJobsTest.find(page.getWindow().getDecorView());
        return page;
    }

    /** The page's call of a Cordova plugin through its bridge (the host runs no JavaScript: the test makes it; ' stands for "); its callback id. */
    String exec(String service, String action, String args) {
        web.pluginManager.exec(service, action, "cb" + ++calls, args.replace('\'', '"'));
        return "cb" + calls;
    }

    /** The answer the page's callback gets, cordova.callbackFromNative(id,ok,status,message,keep), its slashes unescaped. */
    String answer(String callback) {
        String[] found = new String[1];
        start.waitFor(() -> (found[0] = PageScripts.find("cordova.callbackFromNative(\"" + callback + "\",")) != null);
        return found[0].replace("\\/", "/");
    }

    String call(String service, String action, String args) {
        return answer(exec(service, action, args));
    }

    /** Gives the phone's Wi-Fi a MAC address; returns it. */
    String phoneMac() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("3c:a0:67:12:34:56");
        shadowOf((WifiManager) start.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return wifi.getMacAddress();
    }

    /**
     * A Cordova page reaches each Cordova plugin the assets' config lists by its name, with one action whose
     * answer comes from what the user and the phone give it; an unknown service is refused (status 2).
     */
    @Test
    public void cordovaPageReachesThePluginsThatAnswerAtOnce() throws Exception {
        PartSteps.DeviceCalendar.install();
        LocationManager gps = (LocationManager) start.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(gps).simulateLocation(here);
        System.setProperty("baidu.location", "22.54,114.06");
        Activity page = openPage();
        String token = SharedPrefManager.getInstance(start.app).getAccessToken().token;
        String summary = http(start.backend.url("disk/openapi/v1/file/search?keyword=summary"), token).replaceAll("(?s).*?\"id\":\"(\\w+)\".*", "$1");
        String url = call("UFSPlugin", "urlFor", "[{'server':'" + start.backend.url("disk/openapi/ufs") + "','token':'" + token + "','fileId':'" + summary + "'}]")
                .replaceAll(".*\"url\":\"([^\"]+)\".*", "$1");
        assertEquals("Q3 summary: sales up 5%.", http(url, token));
        assertTrue(call("LocationPlugin", "getLastLocation", "[]").contains("\"longitude\":121.47,\"latitude\":31.23"));
        assertTrue(call("Location", "location", "[]").contains("\"latitude\":22.54"));
        String gpsFix = call("Location", "location", "['gps']");
        assertTrue(gpsFix, gpsFix.contains("\"latitude\":31.23") && gpsFix.contains("\"longitude\":121.47") && gpsFix.contains("\"locFrom\":\"gps\""));
        File menu = new File(start.app.getCacheDir(), "menu.txt");
        java.nio.file.Files.write(menu.toPath(), "Soup".getBytes());
        String opened = exec("ExtendApp", "openFile", "['" + menu + "']");
        assertViewed(menu);
        assertTrue(answer(opened).contains("true,1,"));
        assertTrue(call("SchedulePlugin", "insertOrUpdate", "[{'accountId':'alice','accountName':'Alice','scheduleId':'s-9','scheduleStartTime':1700000000000,"
                + "'scheduleEndTime':1700003600000,'scheduleTitle':'Eye test','scheduleDescription':'','scheduleLocation':'Clinic','scheduleAllDay':false,'reminders':[10]}]").contains("\"isSuccess\":true"));
        try (Cursor c = start.app.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), new String[]{"title"}, null, null, null)) {
            assertTrue(c.moveToFirst() && "Eye test".equals(c.getString(0)));
        }
        assertTrue(call("SchedulePlugin", "querySchedule", "[{'scheduleId':'s-9'}]").contains("\"scheduleTitle\":\"Eye test\""));
        assertTrue(call("SchedulePlugin", "queryAllSchedule", "[]").contains("\"name\":\"Eye test\""));
        assertTrue(call("SchedulePlugin", "querySchedule", "[]").contains("false,9,\"org.json.JSONException"));
        call("NativeBroadCastPlugin", "registerReceiver", "['link_unreadMessageChanged']");
        com.quaviro.message.ChatPeer bob = new com.quaviro.message.ChatPeer(start.backend, "bob", "bob123");
        bob.message(1, "u-alice", 1, "Hello", null);
        start.waitFor(() -> PageScripts.find("nativeCallback(\"link_unreadMessageChanged\",") != null);
        assertTrue(PageScripts.find("nativeCallback(").contains("u-bob"));
        bob.close();
        assertTrue(call("LinkApkPlugin", "startPlugin", "[{'pluginCode':'nope','pluginAction':'go'}]").contains("{\"msg\":\"plugin not found\",\"errorCode\":4}"));
        // an installed native app named by its code is started with the user's tokens, not any app that takes the action
        com.quaviro.sled.model.AppModel todo = new com.quaviro.sled.model.AppModel();
        todo.setCode("todo");
        todo.setCustomAppCode("com.acme.todo");
        todo.setAppFrameworkType(1);
        todo.setVersionNum(1);
        todo.save();
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.acme.todo";
        installed.versionCode = 1;
        shadowOf(start.app.getPackageManager()).installPackage(installed);
        exec("LinkApkPlugin", "startPlugin", "[{'pluginCode':'todo','pluginAction':'com.acme.todo.OPEN'}]");
        Intent open;
        do open = shadowOf(start.app).getNextStartedActivity(); while (!"com.acme.todo.OPEN".equals(open.getAction()));
        assertEquals("com.acme.todo", open.getPackage());
        assertTrue(call("SharePlugin", "channel", "{'type':'File'}").contains("true,1,[\"WXSceneSession\"]"));
        assertTrue(call("SharePlugin", "channel", "{}").contains("true,1,[]")); // no type: no channel
        exec("ExtendApp", "setVariable", "['colour','teal']");
        assertTrue(call("ExtendApp", "getVariable", "['colour']").contains("true,1,\"teal\""));
        String note = new File(start.app.getCacheDir(), "note.txt").getPath();
        call("File", "writeAsString", "['" + note + "','Hello']");
        assertTrue(call("File", "readAsString", "['" + note + "']").contains("true,1,\"Hello\""));
        call("File", "writeAsString", "['" + note + "','Soup\\nSalad']");
        assertTrue(call("File", "readAsString", "['" + note + "']").contains("true,1,\"Soup\\nSalad\""));
        File dot = new File(start.app.getCacheDir(), "dot.png");
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(dot)) {
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        assertTrue(call("File", "getImageInfo", "['file://" + dot + "']").contains("\"width\":3"));
        assertTrue(call("HttpRequest", "ajax", "['" + start.backend.url("web/about.html") + "',{},'GET',null,'',{},10000]").matches(".*\"code\":200.*Acme.*"));
        // the user's token goes with a page's request to the app's own server, not to another server
        String me = start.backend.url("special/extendCommon/getLoginUserInfo"), elsewhere = me.replace("127.0.0.1", "localhost");
        call("nativePluginChannel", "exec", "{'code':'auth','action':'getAccessToken','params':{}}");
        assertTrue(call("HttpRequest", "ajax", "['" + me + "',{},'GET',null,'',{},10000]").contains("\"code\":200"));
        assertTrue(call("HttpRequest", "ajax", "['" + elsewhere + "',{},'GET',null,'',{},10000]").contains("\"code\":401"));
        assertTrue(call("nativePluginChannel", "exec", "{'code':'httpRequest','action':'ajax','params':{'url':'" + elsewhere + "'}}").contains("\"code\":401"));
        assertTrue(call("Notification", "notify", "['Lunch','At noon',false,0,'',{}]").contains("true,1,"));
        assertTrue(shadowOf((android.app.NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> "Lunch".equals(n.extras.getString("android.title"))));
        // one that goes on a tap and has no time to disappear stays
        assertTrue(call("Notification", "notify", "['Tea','At four',true,0,'',{}]").contains("true,1,"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((android.app.NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()
                .stream().anyMatch(n -> "Tea".equals(n.extras.getString("android.title"))));
        assertTrue(call("Page", "getPageParams", "[]").contains("{\"__securityType\":\"0\"}"));
        assertTrue(call("Pay", "register", "[{'paySdk':'wxPay','key':'k'}]").contains("false,9,{\"errCode\":-1")); // WeChat is not installed
        // the pay app's answer when no payment waits for it only closes its screen
        assertTrue(org.robolectric.Robolectric.buildActivity(com.quaviro.pay.wechat.WXPayCallbackActivity.class).setup().get().isFinishing());
        String dial = exec("Phone", "dial", "['10086']");
        assertEquals("tel:10086", shadowOf(start.app).peekNextStartedActivity().getDataString());
        assertTrue(answer(dial).contains("true,1,"));
        assertTrue(call("Rotation", "setRotation", "['landscape']").contains("true,1,"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertTrue(call("Rotation", "setRotation", "['sideways']").contains("false,")); // an unknown type is refused
        for (String action : new String[]{"start", "stop"}) // the page hears that its background entry was started or stopped
            assertTrue(call("nativePluginChannel", "exec", "{'code':'service','action':'" + action + "','params':{'engine':'weex','entryPoint':'bg.js'}}").contains("true,1,"));
        call("Setting", "set", "['font','large']");
        assertTrue(call("Setting", "get", "['font']").contains("true,1,\"large\""));
        assertTrue(call("ExtendApp", "progressStart", "['Menu','Loading',false]").contains("true,1,"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        call("ExtendApp", "progressStop", "[]");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(call("ExtendApp", "isExistApp", "['" + start.app.getPackageName() + "']").contains("true,1,true"));
        assertTrue(call("ExtendApp", "isExistApp", "['com.example.nope']").contains("true,1,false"));
        String mac = phoneMac();
        assertTrue(call("Phone", "getMacAddress", "[]").contains("true,1,\"" + mac + "\""));
        assertTrue(call("Nope", "x", "[]").contains("false,2,"));
    }

    /** The plugins whose answer the user picks: a date, a wheel's row, a device file, a code in a picture. */
    @Test
    public void cordovaPageReachesThePluginsThatTheUserAnswers() throws Exception {
        MediaDevice.install(start.app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        java.nio.file.Files.write(plan.toPath(), "Plan.".getBytes());
        openPage();
        String[][] pickers = {{"DateTimePickerPlugin", "[{'year':2024,'month':5,'day':6},'yyyy-mm-dd']", "{\"year\":2024,\"month\":7,\"day\":20,\"full\":\"2024-7-20\"}"},
                {"DateTimePicker", "[{'year':2024,'month':5,'day':6}]", "{\"month\":7,\"year\":2024,\"day\":20,\"full\":\"2024-07-20\"}"},
                {"WheelPicker", "[{'year':2024,'month':5,'day':6}]", "{\"month\":7,\"year\":2024,\"day\":20,\"full\":\"2024-07-20\"}"}};
        for (String[] picker : pickers) {
            String date = exec(picker[0], "date", picker[1]);
            start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(2024, 6, 20);
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertTrue(picker[0], answer(date).contains("true,1," + picker[2]));
        }
        // the user backs out of the date: the page hears it
        String cancelled = exec("DateTimePicker", "date", "[{'year':2024,'month':5,'day':6}]");
        start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        assertTrue(answer(cancelled).contains("false,9,\"cancel\""));
        String wheel = exec("WheelSelectPlugin", "oneSelect", "[[{'key':'a','value':'Apple'},{'key':'b','value':'Pear'}],'b','Fruit',{'sureBtn':'Take','cancelBtn':'Leave'}]");
        start.waitFor(() -> AppsJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class) != null);
        AppsJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class).setCurrentItem(0);
        PartSteps.tap(start, "Take");
        assertTrue(answer(wheel).contains("true,1,{\"key\":\"a\",\"value\":\"Apple\"}"));
        // a default that names no row starts on the first row, not on the row the last wheel was left on
        for (String[] pick : new String[][]{{"b", "{'key':'b','value':'Pear'}"}, {"c", "{'key':'a','value':'Apple'}"}}) {
            wheel = exec("WheelSelectPlugin", "oneSelect", "[[{'key':'a','value':'Apple'},{'key':'b','value':'Pear'}],'" + pick[0] + "','Fruit',{'sureBtn':'Take','cancelBtn':'Leave'}]");
            start.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && AppsJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class) != null);
            PartSteps.tap(start, "Take");
            assertTrue(answer(wheel).contains("true,1," + pick[1].replace('\'', '"')));
        }
        String chosen = exec("ChooseFilePlugin", "choose", "[]");
        PartSteps.waitShows(start, "plan.txt");
        PartSteps.tap(start, "plan.txt");
        assertTrue(answer(chosen).contains("true,1,\"" + plan.getPath() + "\""));
        File code = File.createTempFile("code", ".png");
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(code)) {
            QrCodeCreator.createCode("Room 401", 300).compress(Bitmap.CompressFormat.PNG, 90, os);
        }
        MediaDevice.next = code;
        assertTrue(call("BarcodeScanner", "scan", "[]").contains("true,1,\"Room 401\""));
        // a gallery picture the page names by its media address: its file address and its bare name
        MediaDevice.gallery.add(code);
        assertTrue(call("File", "getFileUrl", "[{'mediaUrl':'content://media/external/images/media/1'}]").contains("\"fileName\":\"" + code.getName() + "\""));
        // the old pages' date wheel takes a month from 1: May stays May, and the user turns the year on by one
        String compat = exec("CompatDatePicketWheelSelectPlugin", "date", "[{'year':2024,'month':5,'day':6},'yyyy-mm-dd']");
        start.waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && AppsJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class) != null);
        WheelView year = AppsJobsTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WheelView.class);
        year.setCurrentItem(year.getCurrentItem() + 1);
        PartSteps.tap(start, "OK");
        assertTrue(answer(compat).contains("true,1,{\"year\":2025,\"month\":\"5\",\"day\":6,\"full\":\"2025-5-6\"}"));
    }

    /** The phone's viewer was last started on the file (before a turn of the app opens what was started). */
    void assertViewed(File file) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(start.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getDataString(), view.getDataString().endsWith("/" + file.getName()));
    }

    static String http(String url, String token) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Opens the Weex light app Weather; returns its page's instance id. */
    String weexPage() {
        WeexNativePluginChannel.weexNativePluginChannels.clear();
        openApp("Weather");
        start.waitFor(() -> WeexNativePluginChannel.weexNativePluginChannels.size() == 1);
        return WeexNativePluginChannel.weexNativePluginChannels.get(0).mWXSDKInstance.getInstanceId();
    }

    /** The Weex page's call of a module's method (the host runs no JavaScript: the test makes it); each AtomicReference among the arguments is a callback that keeps what it gets. */
    @SuppressWarnings("unchecked")
    void weex(String instanceId, String module, String method, Object... args) {
        JSONArray list = new JSONArray();
        for (Object arg : args) list.add(arg instanceof AtomicReference ? new Callback((AtomicReference<Object>) arg) : arg);
        WXBridgeManager.getInstance().callModuleMethod(instanceId, module, method, list);
    }

    /** A Weex light app's modules are registered and a module call returns the plugin's result. */
    @Test
    public void weexPageModuleCallReturnsItsResult() throws Exception {
        String instanceId = weexPage();
        Activity page = start.front();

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

        // The phone's MAC address and IMEI (its ANDROID_ID on this Android), the loading dialog, the keyboard
        AtomicReference<Object> mac = new AtomicReference<>(), imei = new AtomicReference<>();
        Settings.Secure.putString(start.app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4e11");
        String phone = phoneMac();
        weex(instanceId, "device", "getMacAddress", new HashMap<String, Object>(), mac, mac);
        weex(instanceId, "app", "getIMEI", imei, imei);
        start.waitFor(() -> mac.get() != null && imei.get() != null);
        assertEquals(phone, mac.get());
        assertEquals("5f3a9c0d2b7e4e11", imei.get());
        weex(instanceId, "app", "showLoading", new HashMap<>(Map.of("message", "Loading")));
        start.step();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        weex(instanceId, "app", "hideLoading", new HashMap<String, Object>());
        start.step();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        InputMethodManager keyboard = (InputMethodManager) start.app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(page.getWindow().getDecorView(), 0);
        weex(instanceId, "app", "hideKeyboard");
        start.step();
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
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
     * A Weex page's camera takes a photo (the phone's camera gives it) and answers its file, kept where the page asks too; a picture the user
     * picks compresses to a smaller file or within a number of pixels, and one picked with a quality asked for comes back compressed, the gallery's left as it was; a picture, and bytes the page lists, turn to Base64 of the same bytes.
     */
    @Test
    public void weexPageTakesAndTurnsPictures() throws Exception {
        MediaDevice.install(start.app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(photo.toPath());
        String instanceId = weexPage();
        AtomicReference<Object> shot = new AtomicReference<>(), picked = new AtomicReference<>(), small = new AtomicReference<>();
        MediaDevice.next = photo;
        weex(instanceId, "camera", "captureImage", new HashMap<String, Object>(), shot);
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new File(firstFile(shot)).toPath()));
        AtomicReference<Object> kept = new AtomicReference<>();
        String asked = new File(start.app.getCacheDir(), "kept.jpg").getAbsolutePath();
        MediaDevice.next = photo;
        weex(instanceId, "camera", "captureImage", new HashMap<String, Object>(Map.of("savePath", asked)), kept);
        assertEquals(asked, firstFile(kept));
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new File(asked).toPath()));

        MediaDevice.gallery.add(photo);
        weex(instanceId, "camera", "selectImage", new HashMap<String, Object>(), picked);
        start.waitFor(() -> start.front() instanceof PhotoSelectActivity && ((GridView) start.front().findViewById(com.quaviro.plugins.R.id.photo_select_grid)).getChildCount() == 1);
        start.front().findViewById(com.quaviro.plugins.R.id.id_item_image).performClick();
        start.tap("OK (1/1)");
        String path = firstFile(picked);
        assertEquals(photo.getPath(), path);
        weex(instanceId, "camera", "compressImage", new HashMap<>(Map.of("sourcePath", path, "targetWidth", 160, "quality", 50)), small);
        long length = new File(firstFile(small)).length();
        assertTrue(length > 0 && length < photo.length());
        // held to fewer pixels than it has, the picture comes back as a file of its own within them
        AtomicReference<Object> limited = new AtomicReference<>();
        weex(instanceId, "link", "compressBitmap", new HashMap<>(Map.of("filePath", path, "maxPixels", 100000)), limited, limited);
        start.waitFor(() -> limited.get() != null);
        android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(String.valueOf(limited.get()), bounds);
        assertTrue(String.valueOf(limited.get()), new File(String.valueOf(limited.get())).isFile() && !path.equals(limited.get())
                && bounds.outWidth > 0 && bounds.outWidth * bounds.outHeight <= 100000);
        // picked with a quality asked for, the picture is compressed to a file of its own: the gallery's stays as it was
        AtomicReference<Object> pickedSmall = new AtomicReference<>();
        weex(instanceId, "camera", "selectImage", new HashMap<>(Map.of("quality", 50)), pickedSmall);
        start.waitFor(() -> start.front() instanceof PhotoSelectActivity && ((GridView) start.front().findViewById(com.quaviro.plugins.R.id.photo_select_grid)).getChildCount() == 1);
        start.front().findViewById(com.quaviro.plugins.R.id.id_item_image).performClick();
        start.tap("OK (1/1)");
        assertTrue(!photo.getPath().equals(firstFile(pickedSmall)));
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(photo.toPath()));

        AtomicReference<Object> base64 = new AtomicReference<>(), converted = new AtomicReference<>();
        weex(instanceId, "camera", "imgToBase64", new HashMap<>(Map.of("sourcePath", path)), base64, base64);
        weex(instanceId, "convert", "byteToBase64", new HashMap<>(Map.of("bytes", List.of(1, 2, 255))), converted, converted);
        start.waitFor(() -> base64.get() != null && converted.get() != null);
        assertArrayEquals(bytes, java.util.Base64.getDecoder().decode((String) base64.get()));
        assertArrayEquals(new byte[]{1, 2, -1}, java.util.Base64.getDecoder().decode((String) converted.get()));
    }

    /** Runs until the camera has answered the page; the first file it names. */
    String firstFile(AtomicReference<Object> answer) {
        start.waitFor(() -> answer.get() != null);
        return (String) ((List<?>) ((Map<?, ?>) answer.get()).get("filePaths")).get(0);
    }

    /**
     * Carol's face enrolled on the phone is registered at the face service. The market's app marked
     * verifyType=face_capture (Canteen Menu) opens only once its face lock has had the face checked at the server:
     * not for bob's, then for hers; so does its page's face check. A Weex page's faceDistinguish gets the
     * people the server finds the face of: Carol Wang for hers, nobody for a face nobody registered. (A tall phone
     * shows the market's whole list.)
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
        // Its page's FaceVerifyPlugin asks for the face again: bob's is refused, hers passes.
        Activity canteen = start.front();
        start.waitFor(() -> (web = (CordovaWebView) AppsJobsTest.find(canteen.getWindow().getDecorView())) != null);
        for (byte[] face : new byte[][]{bob, carol}) {
            String check = exec("FaceVerifyPlugin", "securityAuth", "[]");
            start.step();
            FaceVerifyModule.show(face);
            assertEquals(face == carol, answer(check).contains("true,1,"));
        }
        while (!(start.front() instanceof MainActivity)) {
            start.front().finish();
            start.step();
        }

        String instanceId = weexPage();
        for (byte[] face : new byte[][]{carol, nobody}) {
            AtomicReference<Object> found = new AtomicReference<>();
            weex(instanceId, "faceVerify", "faceDistinguish", new HashMap<String, Object>(), found, found);
            start.step();
            FaceVerifyModule.show(face);
            start.waitFor(() -> found.get() != null);
            org.json.JSONArray people = new org.json.JSONArray((String) found.get());
            assertEquals(face == carol ? "Carol Wang" : null, people.length() == 0 ? null : people.getJSONObject(0).getString("name"));
            assertTrue(people.length() < 2);
        }
    }

    /**
     * A Weex page's files in the app's folder: one the page wrote is there and a missing one isn't, its bytes
     * read back, the user picks it in the app's chooser and the phone's viewer opens it; its media module reaches the
     * media plugin, whose conversion to Opus answers; a voice file it plays that is not there ends at once.
     */
    @Test
    public void weexPageReachesFilesAndMedia() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String instanceId = weexPage();
        AtomicReference<Object> dir = new AtomicReference<>(), there = new AtomicReference<>(), missing = new AtomicReference<>(), bytes = new AtomicReference<>();
        weex(instanceId, "file", "getAppDirectroy", dir);
        start.waitFor(() -> dir.get() != null);
        File menu = new File((String) dir.get(), "menu.txt");
        java.nio.file.Files.write(menu.toPath(), "Soup".getBytes());
        weex(instanceId, "file", "exist", menu.getPath(), there);
        weex(instanceId, "file", "exist", menu.getPath() + ".old", missing);
        weex(instanceId, "file", "readBytes", menu.getPath(), bytes);
        start.waitFor(() -> there.get() != null && missing.get() != null && bytes.get() != null);
        assertEquals(true, there.get());
        assertEquals(false, missing.get());
        assertArrayEquals("Soup".getBytes(), (byte[]) bytes.get());
        AtomicReference<Object> chosen = new AtomicReference<>(), opened = new AtomicReference<>();
        weex(instanceId, "file", "selectFile", chosen, chosen);
        for (String row : new String[]{menu.getParentFile().getParentFile().getName(), menu.getParentFile().getName(), menu.getName()}) {
            PartSteps.waitShows(start, row);
            PartSteps.tap(start, row);
        }
        start.waitFor(() -> chosen.get() != null);
        assertEquals(menu.getPath(), chosen.get());
        weex(instanceId, "file", "openFile", chosen.get(), null, opened, opened);
        assertViewed(menu);
        assertEquals("", opened.get());

        AtomicReference<Object> converted = new AtomicReference<>();
        Map<String, Object> voice = new HashMap<>();
        voice.put("input", dir.get() + "/voice.amr");
        voice.put("output", dir.get() + "/voice.opus");
        JSONArray args = new JSONArray();
        args.add(voice);
        weex(instanceId, "media", "toOpus", args, converted, converted);
        start.waitFor(() -> converted.get() != null);
        assertEquals("", converted.get());
        // a voice file it plays that is not there: the page is told the playing ended
        AtomicReference<Object> played = new AtomicReference<>(), failed = new AtomicReference<>();
        Map<String, Object> play = new HashMap<>(Map.of("code", "playVoice", "action", "play", "params", new HashMap<>(Map.of("filePath", dir.get() + "/gone.amr"))));
        weex(instanceId, "nativePluginChannel", "execute", "exec", play, played, failed);
        start.waitFor(() -> played.get() != null || failed.get() != null);
        assertEquals("", played.get());
    }

    /** The web views' host: the scripts the app runs in its pages, kept in order, as the host runs none. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        static final List<String> run = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            super.evaluateJavascript(script, callback);
        }

        /** The last script run that starts so, or null. */
        static String find(String start) {
            String found = null;
            for (String script : run) if (script.startsWith(start)) found = script;
            return found;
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
