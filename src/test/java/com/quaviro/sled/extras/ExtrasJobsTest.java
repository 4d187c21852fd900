package com.quaviro.sled.extras;

import static com.quaviro.message.ChatPeer.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.message.ChatPeer;
import com.quaviro.sled.AppInit;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.authentication.extra.AnHuiAuthSdkLogin;
import com.quaviro.sled.authentication.extra.AnHuiAuthSdkLoginActivity;
import com.quaviro.sled.authentication.extra.AnhuiPClientLogin;
import com.quaviro.sled.authentication.extra.AnhuiPClientLoginActivity;
import com.quaviro.sled.authentication.extra.AuthExtraHolder;
import com.quaviro.sled.authentication.extra.DeviceIdLogin;
import com.quaviro.sled.authentication.extra.FuZhouLogin;
import com.quaviro.sled.authentication.extra.FuZhouLogin2;
import com.quaviro.sled.authentication.extra.FuZhouLoginActivity;
import com.quaviro.sled.authentication.extra.DeviceIdLoginActivity;
import com.quaviro.sled.authentication.extra.SKFCertClientLogin;
import com.quaviro.sled.authentication.extra.SKFCertClientLoginActivity;
import com.quaviro.sled.authentication.extra.UaacLogin;
import com.quaviro.sled.authentication.extra.UaacLoginActivity;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.SafeClient.SafeClientManager;
import com.quaviro.sled.module.ContactApi;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.CommonServiceApi;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.module.empty.EmptyAuthApi;
import com.quaviro.sled.nfc.NFCActivity;
import com.quaviro.sled.tcp.link.MessageService;

import com.nq.mdm.aidl.ICardComplianceService;

import hsic.com.skfcertclient.SKFProvider_Java;

import org.cyletra.islab.islabv13.network.HttpUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubs.androidkeystore.AndroidKeyStoreStandIn;
import com.quaviro.sled.authentication.extra.SecVpnLogin;
import com.quaviro.sled.authentication.extra.SecVpnLoginActivity;
import com.gallato.logcatviewer.service.LogcatViewerFloatingView;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import km.ssl.SecVpnClientService;

/** The jobs (location, calls, speech, NFC, vendor sign-in, message encryption, debug tools), from the start. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasJobsTest {
    AppStart start;
    ChatPeer bob;

    @Before
    public void setUp() throws Exception {
        start = new AppStart();
        // a link client an earlier test left running (it would keep trying that test's server)
        MessageService.onStartCommandStatic(new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
        ModuleApiManager.getAuthApi().logout();
        MessageService.onStartCommandStatic(new Intent(CommonStatic.ACTION_APNS_STOP_SERVICE));
        ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR = "";
        System.clearProperty(HttpUtil.KEY_SERVER_PROPERTY);
        start.stop();
    }

    /** Waits for the next chat message of this type from alice that bob's device gets. */
    JSONObject fromAlice(int msgType) {
        return bob.gets(start, msg -> msg.optInt("msg_type") == msgType && "u-alice".equals(msg.optString("from_id")));
    }

    @Test
    public void groupMessageIsEncryptedOnSendAndDecryptedOnReceipt() throws Throwable {
        // the build setting MessageCenter/messageEncryptor, and the key server address setting pointed at the stand-in
        ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR = "islab";
        System.setProperty(HttpUtil.KEY_SERVER_PROPERTY, start.backend.url("islab"));
        AndroidKeyStoreStandIn.install();
        bob = new ChatPeer(start.backend, "bob", "bob123");
        bob.message(2, "g-project", 1, "Hello team", null);
        start.launch();
        start.loginAs("alice", "alice123");
        // SyncDataActivity's node sync (main's module list has the contact module off, whose empty API skips that screen)
        CommonServiceApi.syncInteractionNodes();
        Activity chat = ChatPeer.openChat(start, "Hello team", "Hello team");
        ((EditText) chat.findViewById(R.id.input_edit_text)).setText("Release today");
        chat.findViewById(R.id.send_view).performClick();
        String cipher = content(fromAlice(1));
        assertNotEquals("Release today", cipher);
        // bob's device sends the same cipher text back to the group: alice's chat shows it decrypted
        bob.message(2, "g-project", 1, cipher, null);
        start.waitFor(() -> AppStart.texts(chat).split("Release today", -1).length == 3);
        assertTrue(AppStart.texts(chat), !AppStart.texts(chat).contains(cipher));
        // the key service gives no key for a group alice is not in: nothing is sent in clear there
        try {
            MessageService.getClient().getMessageEncryptor().encryptText(2, "g-sales", "Secret");
            fail("encrypted without the group's key");
        } catch (Exception expected) {
        }
    }

    /** A tag as the system hands it over: one NDEF text record. */
    static Intent tag(String text) {
        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", text));
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setClass(RuntimeEnvironment.getApplication(), NFCActivity.class)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
    }

    @Test
    public void nfcTagRunsItsActionAndReportsATagWithoutOne() {
        start.launch();
        start.loginAs("alice", "alice123");
        NFCActivity nfc = Robolectric.buildActivity(NFCActivity.class, tag("[OpenChat]\ncompany=acme.example\nid=u-bob\nname=Bob Li\ntargetType=1")).setup().get();
        Intent chat = shadowOf(nfc).getNextStartedActivity();
        assertEquals(ChatFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getExtras().toString(), chat.getExtras().toString().contains("u-bob"));
        assertTrue(nfc.isFinishing());

        Robolectric.buildActivity(NFCActivity.class, tag("hello")).setup();
        start.step();
        assertEquals("NFC: no action for hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationIsSentFromTheMapAndOpensOnTheMap() throws Exception {
        System.setProperty("baidu.location", "31.2304,121.4737");
        System.setProperty("baidu.places", "31.2305,121.4738,Shanghai ,Huangpu ,Bund ,1 Zhongshan Rd");
        try {
            bob = new ChatPeer(start.backend, "bob", "bob123");
            bob.message(1, "u-alice", 7, new JSONObject().put("latitude", 31.2304).put("longitude", 121.4737).put("addr", "Harbour Tower, 8 Quay St").toString(), null);
            bob.message(1, "u-alice", 7, new JSONObject().put("latitude", 31.25).put("longitude", 121.5).toString(), null);
            start.launch();
            start.loginAs("alice", "alice123");
            Activity chat = ChatPeer.openChat(start, "Bob Li", "121.5");
            ChatPeer.click(chat, "Harbour Tower");
            start.waitFor(() -> start.front() != chat);
            assertTrue(AppStart.texts(start.front()), AppStart.texts(start.front()).contains("Harbour Tower, 8 Quay St"));
            start.front().finish();
            // alice sends her own position, as the map picker finds it
            start.waitFor(() -> start.front() == chat);
            chat.findViewById(R.id.send_location_view).performClick();
            start.waitFor(() -> AppStart.texts(start.front()).contains("1 Zhongshan Rd"));
            start.front().findViewById(com.quaviro.sled.common.R.id.location_btn_ok).performClick();
            JSONObject sent = new JSONObject(content(fromAlice(7)));
            assertEquals(31.2304, sent.getDouble("latitude"), 1e-6);
            assertEquals("Shanghai Huangpu Bund 1 Zhongshan Rd", sent.getString("addr"));
            start.waitFor(() -> AppStart.texts(chat).contains("1 Zhongshan Rd"));
        } finally {
            System.clearProperty("baidu.location");
            System.clearProperty("baidu.places");
        }
    }

    /** The speech assistant hears this sentence (the platform recognizer's result). */
    void say(Activity assistant, String sentence) {
        assistant.findViewById(com.quaviro.sled.R.id.speak_view).performClick();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(sentence)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    @Test
    public void speechCommandRunsItsAction() throws Exception {
        start.launch();
        start.loginAs("alice", "alice123");
        start.tap("Discover");
        start.tap("Speech assistant");
        start.waitFor(() -> start.front().findViewById(com.quaviro.sled.R.id.speak_view) != null);
        Activity assistant = start.front();
        say(assistant, "hello there");
        start.waitFor(() -> AppStart.texts(assistant).contains(assistant.getString(com.quaviro.sled.R.string.speech_assistant_not_understood)));
        say(assistant, "和Bob Li聊天");
        start.waitFor(() -> start.front() instanceof ChatFragmentActivity);
        assertTrue(start.front().getIntent().getExtras().toString(), start.front().getIntent().getExtras().toString().contains("u-bob"));
    }

    /** An access token of the SSO for this user, as another client of it gets one. */
    String accessToken(String user, String password) throws Exception {
        HttpURLConnection token = (HttpURLConnection) new URL(start.backend.url("sso") + "/oauth2/token").openConnection();
        token.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("link-android:link-android-secret".getBytes()));
        token.setDoOutput(true);
        token.getOutputStream().write(("grant_type=password&username=" + user + "&password=" + password).getBytes());
        return new JSONObject(new String(token.getInputStream().readAllBytes())).getString("access_token");
    }

    /** bob's own call to the location share service, signed in with his token. */
    String asBob(String path, String form) throws Exception {
        String bearer = accessToken("bob", "bob123");
        HttpURLConnection c = (HttpURLConnection) new URL(start.backend.configUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + bearer);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    /** The next location share change (message type 20) from this user that bob's device gets. */
    JSONObject shareChange(String from, int cmd) {
        return bob.gets(start, msg -> {
            try {
                return msg.optInt("msg_type") == 20 && from.equals(msg.optString("from_id")) && new JSONObject(content(msg)).getInt("cmd") == cmd;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void realTimeLocationSharing() throws Exception {
        System.setProperty("baidu.location", "31.2304,121.4737");
        try {
            bob = new ChatPeer(start.backend, "bob", "bob123");
            start.launch();
            start.loginAs("alice", "alice123");
            String session = new JSONObject(asBob("/location/start", "toType=1&toId=u-alice&latitude=31.24&longitude=121.49"))
                    .getJSONArray("data").getJSONObject(0).getString("sessionId");
            Activity chat = ChatPeer.openChat(start, "Bob Li", "started sharing location");
            ChatPeer.click(chat, "started sharing location");
            start.step();
            ShadowDialog.getLatestDialog().findViewById(com.quaviro.sled.R.id.btn_ok).performClick();
            start.waitFor(() -> AppStart.texts(start.front()).contains("2 sharing their location"));
            Activity sharing = start.front();
            assertEquals(31.2304, new JSONObject(content(shareChange("u-alice", 2))).getDouble("latitude"), 1e-6);
            asBob("/location/update", "sessionId=" + session + "&latitude=31.25&longitude=121.5");
            asBob("/location/leave", "sessionId=" + session);
            start.waitFor(() -> AppStart.texts(sharing).contains("1 sharing their location"));
            sharing.findViewById(com.quaviro.sled.R.id.exit_view).performClick();
            shareChange("u-alice", 4);
        } finally {
            System.clearProperty("baidu.location");
        }
    }

    /** The first shown view of this type, or null. */
    static View shown(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE || type.isInstance(view)) return type.isInstance(view) ? view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shown(((ViewGroup) view).getChildAt(i), type) != null) return shown(((ViewGroup) view).getChildAt(i), type);
        return null;
    }

    /** The list row that shows this text, or null. */
    static View rowOf(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
            while (!(view.getParent() instanceof RecyclerView || view.getParent() instanceof AbsListView)) view = (View) view.getParent();
            return view;
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowOf(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        return null;
    }

    @Test
    public void voiceCallFromAUserRowInvitesAndHangsUp() throws Exception {
        bob = new ChatPeer(start.backend, "bob", "bob123");
        ModuleApiManager.setContactApi(new ContactApi()); // as in a new process: on this start's preferences
        start.launch();
        MainActivity main = start.loginAs("alice", "alice123");
        main.selectTab(main.indexOfTab("Contact"));
        start.waitFor(() -> AppStart.texts(start.front()).contains("Search"));
        ChatPeer.click(start.front(), "Search");
        start.waitFor(() -> shown(start.front().getWindow().getDecorView(), EditText.class) != null);
        ((EditText) shown(start.front().getWindow().getDecorView(), EditText.class)).setText("Bob Li");
        start.waitFor(() -> rowOf(start.front().getWindow().getDecorView(), "Bob Li") != null);
        rowOf(start.front().getWindow().getDecorView(), "Bob Li").findViewById(com.quaviro.sled.contact.R.id.fl_open_call_select).performClick();
        start.step();
        ChatPeer.click(start.front(), "Voice meeting"); // the row's call button's sheet
        start.waitFor(() -> start.front().findViewById(com.quaviro.sled.messagecenter.R.id.hang_up_view) != null);
        assertTrue(AppStart.texts(start.front()), AppStart.texts(start.front()).contains("Bob Li"));
        JSONObject invite = new JSONObject(content(fromAlice(22)));
        assertEquals(0, invite.getInt("cmd"));
        start.front().findViewById(com.quaviro.sled.messagecenter.R.id.hang_up_view).performClick();
        JSONObject hangUp = new JSONObject(content(fromAlice(22)));
        assertEquals(2, hangUp.getInt("cmd"));
        assertEquals(invite.getString("videoSessionId"), hangUp.getString("videoSessionId"));
        start.waitFor(() -> start.front().findViewById(com.quaviro.sled.messagecenter.R.id.hang_up_view) == null);
    }

    @Test
    public void httpRecorderListsTheRequestsOnAShake() throws Exception {
        SensorManager sensors = (SensorManager) start.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start.launch();
        start.loginAs("alice", "alice123");
        // the debug page (the About page's logo held down) switches the recorder on
        start.tap("Me");
        Activity about = start.tapInto("About");
        about.findViewById(com.quaviro.sled.R.id.logo_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        start.waitFor(() -> shown(start.front().getWindow().getDecorView(), CheckBox.class) != null);
        shown(start.front().getWindow().getDecorView(), CheckBox.class).performClick();
        start.front().finish();
        start.waitFor(() -> start.front() == about);
        start.tap("Check for updates");
        start.waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
        // back on the Me tab, a shake shows the requests since, the check's among them
        about.findViewById(com.quaviro.sled.R.id.back_img).performClick();
        start.waitFor(() -> start.front() instanceof MainActivity);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{30, 0, 9.8f}).build());
        start.step();
        ListView calls = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder listed = new StringBuilder();
        for (int i = 0; i < calls.getAdapter().getCount(); i++) listed.append(calls.getAdapter().getItem(i)).append('\n');
        assertTrue(listed.toString(), listed.toString().contains("GET " + ATCompileUtil.UPDATE_XML + " -> 200"));
    }

    /**
     * The sign-in option the build names in the manifest (meta-data auth_extra_class), for this run (null: none). The
     * modules are set up as in a new process, whose first auth API (the only one ModuleApiManager takes) reads it.
     */
    void signInOption(Class<?> option) throws ReflectiveOperationException {
        ApplicationInfo info = shadowOf(start.app.getPackageManager()).getInternalMutablePackageInfo(start.app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        info.metaData.putString("auth_extra_class", option == null ? null : option.getName());
        if (option == null) AuthExtraHolder.getInstance().setAuthExtra(null);
        SafeClientManager.setSafeClient(null); // nor the safe client an option registers
        Field authApi = ModuleApiManager.class.getDeclaredField("authApi");
        authApi.setAccessible(true);
        authApi.set(null, new EmptyAuthApi());
        AppInit.initModule();
    }

    /** Waits for what the sign-in screen tells. */
    String told() {
        start.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A sign-in ends in the main screen with this user. */
    void signedInAs(String userId) {
        start.waitFor(() -> start.front() instanceof MainActivity);
        assertEquals(userId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
    }

    /** Another program installed on the device. */
    void installed(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(start.app.getPackageManager()).installPackage(app);
    }

    @Test
    public void signInOptionsRunTheirFlowToTheCodesRefusal() throws Exception {
        try {
            // device id: the launcher's start signs in by itself; the SSO stand-in has no user bound to this device
            signInOption(DeviceIdLogin.class);
            assertTrue(start.launch() instanceof DeviceIdLoginActivity);
            assertEquals("user does not exist", told());
            // police client: the one button's sign-in sends the officer the police client gives; the SSO stand-in has no such user
            signInOption(AnhuiPClientLogin.class);
            ShadowToast.reset();
            Activity login = start.restart();
            assertTrue(login instanceof AnhuiPClientLoginActivity);
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            assertEquals("user does not exist", told());
        } finally {
            signInOption(null);
        }
    }

    @Test
    public void deviceIdSignsInTheUserWhoBoundThisDevice() throws Exception {
        // a new install on a device with an ANDROID_ID (Robolectric's has none): the app takes its stored id from it
        Settings.Secure.putString(start.app.getContentResolver(), Settings.Secure.ANDROID_ID, "8c1f2e3d4b5a6978");
        start.app.getSharedPreferences("DeviceUniqueId", Context.MODE_PRIVATE).edit().clear().commit();
        Field uniqueId = com.quaviro.utils.DeviceUniqueIdFactory.class.getDeclaredField("uniqueId");
        uniqueId.setAccessible(true);
        uniqueId.set(null, null);
        try {
            // alice's sign-in with her password binds this device to her; she signs out
            start.launch();
            start.loginAs("alice", "alice123");
            start.tap("Me");
            start.tap("Log out");
            // with the device-id option the launcher's start signs her in by itself
            signInOption(DeviceIdLogin.class);
            assertTrue(start.restart() instanceof DeviceIdLoginActivity);
            signedInAs("u-alice");
        } finally {
            signInOption(null);
        }
    }

    @Test
    public void certificateSignsInTheKeysHolderAndRefusesAnUnknownOne() throws Exception {
        try {
            // a key whose certificate names an ID number no user has
            System.setProperty("skf.certInfo", "CN=Somebody|Acme CA|5A01|110101198001010000|2027-12-31");
            signInOption(SKFCertClientLogin.class);
            // the option's start waits for the device's MDM app (com.nq.mdm): there is none, so it tells to install it
            assertTrue(start.launch() instanceof SKFCertClientLoginActivity);
            start.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(com.quaviro.sled.authentication.R.id.text_view)).getText().toString().contains("移动终端管理"));
            // the device's MDM app, installed: its compliance service finds the device compliant
            installed("com.nq.mdm");
            shadowOf(start.app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.nq.mdm.aidl.ICardCompliance").setPackage("com.nq.mdm"),
                    new ComponentName("com.nq.mdm", "Compliance"), new ICardComplianceService.Stub() {
                        @Override
                        public boolean get3CardCompliance() {
                            return true;
                        }
                    });
            // with it, the launcher's start signs in with the key; the SSO refuses
            start.restart();
            assertEquals("user does not exist", told());
            // bob's key
            System.setProperty("skf.certInfo", "CN=Bob Li|Acme CA|5A02|110101199003071234|2027-12-31");
            start.restart();
            signedInAs("u-bob");
        } finally {
            System.clearProperty("skf.certInfo");
            SKFProvider_Java.mSKFCertInterface = null;
            signInOption(null);
        }
    }

    @Test
    public void oneKeySignsInTheUnifiedClientsUser() throws Exception {
        try {
            // the device's unified authentication client (UAAC) hands over a token the SSO doesn't know: refused
            System.setProperty("uaac.token", "expired-token");
            signInOption(UaacLogin.class);
            assertTrue(start.launch() instanceof UaacLoginActivity);
            assertEquals("user does not exist", told());
            // the client signed in as carol: her token signs her in
            System.setProperty("uaac.token", accessToken("carol", "carol123"));
            start.restart();
            signedInAs("u-carol");
        } finally {
            System.clearProperty("uaac.token");
            signInOption(null);
        }
    }

    @Test
    public void vpnSignInReadsTheCardThroughTheVpnClient() throws Exception {
        // the secure VPN client app on the device, and its service that the sign-in binds
        Intent bind = new Intent("sec.vpn.service").setPackage("km.ssl");
        installed("km.ssl");
        SecVpnClientService vpn = Robolectric.buildService(SecVpnClientService.class, bind).create().get();
        shadowOf(start.app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("km.ssl", SecVpnClientService.class.getName()), vpn.onBind(bind));
        try {
            signInOption(SecVpnLogin.class);
            Activity login = start.launch();
            assertTrue(login instanceof SecVpnLoginActivity);
            // the button starts the VPN client, which has no card to read
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            assertEquals("tfInfo empty!", told());
            // its connection brings the app to the front (this host opens the launcher's screen anew)
            start.waitFor(() -> start.front() != login && start.front() instanceof SecVpnLoginActivity);
            // with bob's card in, the launcher's start signs him in by itself
            vpn.insertCard("110101199003071234");
            start.restart();
            signedInAs("u-bob");
        } finally {
            signInOption(null);
        }
    }

    @Test
    public void policeAuthSignsInTheClientsUserAndRefusesAnUnknownOne() throws Exception {
        // the police authentication client app on the device
        installed("com.zenmerel.police.auth");
        try {
            // signed in there with an ID number no user has: the button's sign-in sends it, the SSO refuses
            System.setProperty("policeauth.user", "110101198001010000");
            signInOption(AnHuiAuthSdkLogin.class);
            Activity login = start.launch();
            assertTrue(login instanceof AnHuiAuthSdkLoginActivity);
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            assertEquals("user does not exist", told());
            // bob signed in there
            System.setProperty("policeauth.user", "110101199003071234");
            start.restart().findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            signedInAs("u-bob");
            // the auth SDK's log shows nothing of the user the client hands over
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AuthSDK")) assertTrue(log.msg, !log.msg.contains("110101199003071234"));
        } finally {
            System.clearProperty("policeauth.user");
            signInOption(null);
        }
    }

    @Test
    public void policeAuthTokenScreenLeftByBackTellsTheSignInScreen() throws Exception {
        installed("com.zenmerel.police.auth");
        try {
            signInOption(AnHuiAuthSdkLogin.class);
            Activity login = start.launch();
            ShadowToast.reset();
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            // the user leaves the client's token screen by back: it comes back canceled, with no reply
            assertTrue(shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("AuthTokenActivity"));
            shadowOf(login).callOnActivityResult(com.zenmerel.police.auth.sdk.AuthSDK.REQUEST_CODE, Activity.RESULT_CANCELED, null);
            assertEquals("非法参数", ShadowToast.getTextOfLatestToast());
            shadowOf(login).getNextStartedActivityForResult(); // its retry by the client's verification screen, which the stand-in lacks
        } finally {
            signInOption(null);
        }
    }

    @Test
    public void logcatViewerShowsTheLog() {
        start.launch();
        start.loginAs("alice", "alice123");
        // ten taps on the About page's version open the viewer, whose window service the system starts
        start.tap("Me");
        start.tap("About");
        start.waitFor(() -> start.front().findViewById(com.quaviro.sled.R.id.version_tx) != null);
        for (int i = 0; i < 10; i++) start.front().findViewById(com.quaviro.sled.R.id.version_tx).performClick();
        Intent show = null;
        for (Intent s; (s = shadowOf(start.app).getNextStartedService()) != null; )
            if (new ComponentName(start.app, LogcatViewerFloatingView.class).equals(s.getComponent())) show = s;
        ServiceController<LogcatViewerFloatingView> viewer = Robolectric.buildService(LogcatViewerFloatingView.class, show).create().startCommand(0, 1);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(viewer.get().getSystemService(Context.WINDOW_SERVICE))).getViews();
        TextView log = (TextView) shown(windows.get(windows.size() - 1), TextView.class);
        // a check for updates: the viewer shows the request the app logs
        start.tap("Check for updates");
        start.waitFor(() -> log.getText().toString().contains("request url:" + ATCompileUtil.UPDATE_XML));
        viewer.destroy();
    }

    @Test
    public void cardReaderSignsInTheCardsHolderAndRefusesAnUnknownOne() throws Exception {
        try {
            // the Koal client reads a card whose holder's ID number no user has; the button signs in with it
            System.setProperty("koal.identity", "110101198001010000");
            signInOption(FuZhouLogin.class);
            Activity login = start.launch();
            assertTrue(login instanceof FuZhouLoginActivity);
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            assertEquals("user does not exist", told());
            // bob's card
            System.setProperty("koal.identity", "110101199003071234");
            login.findViewById(com.quaviro.sled.authentication.R.id.login_view).performClick();
            signedInAs("u-bob");
            start.tap("Me");
            start.tap("Log out");
            // the second card option reads the SKF key's holder; with a key in, the launcher's start signs in by itself
            System.setProperty("skf.certInfo", "CN=Somebody|Acme CA|5A01|110101198001010000|2027-12-31");
            signInOption(FuZhouLogin2.class);
            ShadowToast.reset();
            assertTrue(start.restart() instanceof FuZhouLoginActivity);
            assertEquals("user does not exist", told());
            System.setProperty("skf.certInfo", "CN=Bob Li|Acme CA|5A02|110101199003071234|2027-12-31");
            start.restart();
            signedInAs("u-bob");
        } finally {
            System.clearProperty("koal.identity");
            System.clearProperty("skf.certInfo");
            SKFProvider_Java.mSKFCertInterface = null;
            signInOption(null);
        }
    }
}
