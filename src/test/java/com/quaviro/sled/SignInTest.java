package com.quaviro.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.LoginRecordListFragment;
import com.quaviro.sled.module.IAuthApi;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ILinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.view.MobileVerifyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import bingo.sso.client.android.SSOClientBuilder;
import bingo.sso.client.android.UserNamePasswordCredentials;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The sign-in jobs from the program's start, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    AppStart start;
    IAuthApi auth;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        // As in a new process: no message link client left connecting to another test's server.
        MessageService.getClient().stopRun();
        auth = ModuleApiManager.getAuthApi();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    void type(int id, String text) {
        ((TextView) start.front().findViewById(id)).setText(text);
    }

    void tap(int id) {
        start.front().findViewById(id).performClick();
        start.step();
    }

    /** The text of the latest toast, plain or with a view of its own. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) return String.valueOf(ShadowToast.getTextOfLatestToast());
        StringBuilder sb = new StringBuilder();
        AppStart.texts(toast.getView(), sb);
        return sb.toString();
    }

    static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.isShowing()) AppStart.texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    void waitForDialog(String text) {
        try {
            start.waitFor(() -> dialog().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("dialog: " + dialog() + "\n" + e.getMessage());
        }
    }

    MobileVerifyView mobileVerifyView() {
        return start.front().findViewById(R.id.mobile_verify_view);
    }

    /** Asks for an SMS code for that mobile number and returns the code the server sent, once the screen has the answer. */
    String smsCode(View getCode, String mobile) {
        getCode.performClick();
        waitForDialog(start.app.getString(R.string.msg_has_been_sent_please_receive));
        return start.backend.account.smsCode(mobile);
    }

    void waitForMessageLink() {
        start.waitFor(() -> MessageService.getClient().getConnectionState() == ILinkMessageClient.ConnectionState.ServerOk);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordShowTheCodesMessages() {
        start.launch();
        type(R.id.user_name_view, "");
        tap(R.id.login_view);
        assertEquals(start.app.getString(R.string.username_not_null), toast());
        type(R.id.user_name_view, "alice");
        tap(R.id.login_view);
        assertEquals(start.app.getString(R.string.pwd_empty_please_input_again), toast());
        type(R.id.pass_word_view, "alice124");
        tap(R.id.login_view);
        // The server's refusal (error_description of its 401) is shown, and the screen takes input again.
        start.waitFor(() -> "wrong password".equals(toast()));
        assertTrue(start.front() instanceof LoginActivity);
        start.waitFor(() -> start.front().findViewById(R.id.login_view).isEnabled());
        assertFalse(auth.isLogin());
    }

    @Test
    public void aNewUserRegistersFromTheLoginScreenAndSignsInWithTheMobileNumber() {
        start.launch();
        tap(R.id.register_view);
        type(R.id.name_view, "Frank Wu");
        type(R.id.mobile_view, "13800000002"); // bob's
        type(R.id.password_view, "frank123");
        tap(R.id.register_button);
        waitForDialog("This number is already registered. Use another.");
        type(R.id.mobile_view, "13900000011");
        tap(R.id.register_button);
        waitForDialog(start.app.getString(R.string.signin_register_success));
        start.waitFor(() -> start.front() instanceof LoginActivity);
        type(R.id.user_name_view, "13900000011");
        type(R.id.pass_word_view, "frank123");
        tap(R.id.login_view);
        // signed in as a user of no company, who is offered to create or join one
        start.waitFor(() -> !(start.front() instanceof LoginActivity) && AppStart.texts(start.front()).contains("CREATE A COMPANY"));
        assertEquals("Frank Wu", auth.getLoginInfo().getUserModel().getName());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        start.launch();
        tap(R.id.forget_pwd_view);
        MobileVerifyView verify = mobileVerifyView();
        verify.mobileView.setText("13900000009");
        verify.getVerifyCodeView.performClick();
        waitForDialog("No account uses this mobile number.");
        verify.mobileView.setText("13800000002");
        String code = smsCode(verify.getVerifyCodeView, "13800000002");
        verify.verifyCodeView.setText(code.equals("000000") ? "111111" : "000000");
        tap(R.id.next_button);
        waitForDialog("verification code wrong or expired");
        verify.verifyCodeView.setText(code);
        tap(R.id.next_button);
        start.waitFor(() -> start.front().findViewById(R.id.new_password_view) != null);
        type(R.id.new_password_view, "bobnew2024");
        type(R.id.new_password_again_view, "bobnew2024");
        tap(R.id.complete_button);
        start.waitFor(() -> start.front() instanceof LoginActivity);
        start.loginAs("bob", "bobnew2024");
    }

    @Test
    public void passwordForgottenByEmailIsReplacedByAMailedOne() throws Exception {
        int mails = start.backend.mail.messages("bob@acme.example", "INBOX").size();
        ATCompileUtil.FORGET_PWD_TYPE = ATCompileUtil.ForgetPwdType.EMAIL;
        try {
            start.launch();
            tap(R.id.forget_pwd_view);
            type(R.id.name_et, "bob");
            type(R.id.email_et, "alice@acme.example");
            tap(R.id.submit_view);
            start.waitFor(() -> toast().equals("user name and e-mail do not match"));
            type(R.id.email_et, "bob@acme.example");
            tap(R.id.submit_view);
            start.waitFor(() -> start.front().findViewById(R.id.over_btn) != null);
            // Sent again: a second mail, whose password replaces the first.
            tap(R.id.again_btn);
            start.waitFor(() -> start.backend.mail.messages("bob@acme.example", "INBOX").size() == mails + 2);
            tap(R.id.over_btn);
        } finally {
            ATCompileUtil.FORGET_PWD_TYPE = ATCompileUtil.ForgetPwdType.DEFAULT;
        }
        List<MimeMessage> inbox = start.backend.mail.messages("bob@acme.example", "INBOX");
        String text = (String) ((MimeMultipart) inbox.get(inbox.size() - 1).getContent()).getBodyPart(0).getContent();
        start.loginAs("bob", text.substring(text.indexOf(": ") + 2));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndAnSmsCodeThenLogsOut() {
        start.launch();
        start.loginAs("bob", "bob123");
        start.tap("Me");
        start.tapInto("Change password");
        type(R.id.pwd_et, "bob123");
        tap(R.id.ok_btn);
        assertEquals("13800000002", ((TextView) start.front().findViewById(R.id.mobile_et)).getText().toString());
        type(R.id.pwd_et, "bob999");
        type(R.id.new_pwd_et, "bobnew2024");
        type(R.id.again_pwd_et, "bobnew2024");
        type(R.id.verify_code_et, smsCode(start.front().findViewById(R.id.get_verify_code_tv), "13800000002"));
        tap(R.id.submit_view);
        waitForDialog("current password wrong");
        type(R.id.pwd_et, "bob123");
        type(R.id.verify_code_et, smsCode(start.front().findViewById(R.id.get_verify_code_tv), "13800000002"));
        tap(R.id.submit_view);
        start.waitFor(() -> start.front() instanceof LoginActivity);
        assertFalse(auth.isLogin());
        start.loginAs("bob", "bobnew2024");
    }

    @Test
    public void mobileChangeNeedsTheLoginPasswordAndAnUnusedNumber() {
        start.launch();
        start.loginAs("alice", "alice123");
        start.tap("Me");
        start.tapInto("Change mobile number");
        for (String password : new String[]{"alice999", "alice123"}) {
            tap(R.id.tv_replace);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.edit_text)).setText(password);
            dialog.findViewById(R.id.btn_ok).performClick();
            start.step();
        }
        assertEquals(start.app.getString(R.string.password_error_try_again), toast());
        MobileVerifyView verify = mobileVerifyView();
        verify.mobileView.setText("13800000002");
        verify.getVerifyCodeView.performClick();
        waitForDialog("This number is already registered. Use another.");
        verify.mobileView.setText("13900000011");
        verify.verifyCodeView.setText(smsCode(verify.getVerifyCodeView, "13900000011"));
        tap(R.id.next_button);
        waitForDialog(start.app.getString(R.string.modify_successfully));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        start.waitFor(() -> start.front() instanceof LoginActivity);
        // The server took the new number: it now names alice at the login.
        start.loginAs("13900000011", "alice123");
        assertEquals("u-alice", auth.getLoginInfo().getUserId());
    }

    @Test
    public void qrCodeWebLoginIsConfirmedWithARefreshedToken() throws Exception {
        start.backend.tokenSeconds = 2;
        start.launch();
        start.loginAs("alice", "alice123");
        waitForMessageLink();
        String expired = SharedPrefManager.getInstance(start.app).getAccessToken().token;
        Thread.sleep(2500);
        // The scanner hands the web page's key to the confirm screen.
        auth.loginByQcode(start.front(), "web-key-1");
        start.step();
        start.waitFor(() -> start.front().findViewById(R.id.btn_confirm).getVisibility() == View.VISIBLE);
        assertNotEquals(expired, SharedPrefManager.getInstance(start.app).getAccessToken().token);
        tap(R.id.btn_confirm);
        waitForDialog(start.app.getString(R.string.handle_success));
        start.waitFor(() -> start.front() instanceof MainActivity);
    }

    @Test
    public void logOutReturnsToTheLoginScreenWhoseHistoryListsEachUser() {
        start.launch();
        for (String user : new String[]{"alice", "bob"}) {
            int reads = start.backend.contact.blacklistReads.get();
            start.loginAs(user, user + "123");
            // The base data sync runs on in the background after the main screen shows, its last request the
            // black list's; a request that the sign-out cuts off signs in again.
            start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-" + user) && start.backend.contact.blacklistReads.get() > reads
                    && CMOkHttpClientFactory.getGlobalOkHttpClient().dispatcher().runningCallsCount() == 0);
            start.tap("Me");
            start.tap("Log out");
            start.waitFor(() -> SharedPrefManager.getInstance(start.app).isEmptyAccessToken());
            assertTrue(start.front() instanceof LoginActivity);
            assertFalse(auth.isLogin());
            assertTrue(SharedPrefManager.getInstance(start.app).isEmptyAccessToken());
        }
        // The next start logs no one in.
        assertTrue(start.restart() instanceof LoginActivity);
        tap(R.id.login_record_view);
        String history = AppStart.texts(start.front());
        assertTrue(history, history.contains("Alice Chen\n") && history.contains("Bob Li\n"));
        // A record opens the login screen with its name filled in.
        ViewGroup list = start.front().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name_view)).getText().toString().equals("Alice Chen"))
                list.getChildAt(i).performClick();
        start.step();
        assertEquals("alice", ((TextView) start.front().findViewById(R.id.user_name_view)).getText().toString());
    }

    @Test
    public void signingInOnAnotherDeviceLogsThisOneOut() throws Exception {
        start.launch();
        start.loginAs("alice", "alice123");
        waitForMessageLink();
        String token = new SSOClientBuilder().setClientId("link-android").setClientSecret("link-android-secret")
                .setSsoBaseEndpoint(start.backend.url("sso")).build()
                .login(new UserNamePasswordCredentials("alice", "alice123").markGetOauthAccessToken(true)).getAccessToken().getId();
        // The other device verifies on the message link with Force, as a new sign-in does.
        try (Socket other = new Socket("127.0.0.1", start.backend.tcpPort())) {
            byte[] verify = ("{\"DeviceName\":\"Desk PC\",\"DeviceUID\":\"pc-1\",\"AccessToken\":\"" + token + "\",\"Force\":true}")
                    .getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.write(new byte[]{5, 0x0B, 0, 1});
            out.writeInt(verify.length);
            out.write(verify);
            out.flush();
            start.waitFor(() -> start.front() instanceof LoginActivity);
        }
        assertFalse(auth.isLogin());
        assertTrue(dialog(), dialog().contains("Your account was logged in on Desk PC at "));
    }

    /** The v2 sign-in client reads the service's key:value answer: a login ticket for the token of a signed-in user. */
    @Test
    public void ssoV2LoginTicketIsReadFromTheKeyValueAnswer() throws Exception {
        String cipher = new SSOClientBuilder().setClientId("link-android").setClientSecret("link-android-secret")
                .setSsoBaseEndpoint(start.backend.url("sso")).build().login(new UserNamePasswordCredentials("alice", "alice123")).getCipherToken();
        com.quaviro.sso.SsoConfig.Companion.getInstance().setBaseUrl(start.backend.url("sso")).setContext(start.app);
        com.quaviro.ssov2.SsoClient.Companion.getInstance().getSsoStore().saveServiceTicket(cipher);
        assertEquals(32, com.quaviro.ssov2.SsoClient.Companion.getInstance().getLoginTicket().length());
    }

    /** An app asks for the user's authorization code; it is given only to the app that its client id is registered with. */
    @Test
    public void authorizationCodeGoesOnlyToTheAppOfTheClient() {
        start.launch();
        start.loginAs("alice", "alice123");
        com.quaviro.sled.model.AppModel todo = new com.quaviro.sled.model.AppModel();
        todo.setCode("todo");
        todo.setCustomAppCode("com.acme.todo");
        todo.setClientId("todo-app");
        todo.save();
        for (String app : new String[]{"com.other.app", "com.acme.todo"}) {
            android.content.ComponentName screen = new android.content.ComponentName(app, android.app.Activity.class.getName());
            org.robolectric.Shadows.shadowOf(start.app.getPackageManager()).addActivityIfNotPresent(screen);
            org.robolectric.Shadows.shadowOf(start.app.getPackageManager()).addIntentFilterForActivity(screen, new android.content.IntentFilter(app + ".AUTHORIZED"));
            start.open(new android.content.Intent(start.app, com.quaviro.sled.activity.AuthorizeLoginActivity.class).putExtra("package_name", app)
                    .putExtra("activity_action_name", app + ".AUTHORIZED").putExtra("client_id", "todo-app"), -1);
            start.waitFor(() -> start.front().findViewById(R.id.body_layout).isShown());
            tap(R.id.login_view);
            start.waitFor(() -> start.front().getClass() == android.app.Activity.class && start.front().getIntent().getPackage().equals(app));
            assertEquals(app, app.equals("com.acme.todo"), start.front().getIntent().hasExtra("code"));
        }
    }
}
