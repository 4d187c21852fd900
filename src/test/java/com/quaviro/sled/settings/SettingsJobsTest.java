package com.quaviro.sled.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.google.gson.JsonObject;
import com.quaviro.message.ChatPeer;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.action.ScheduleLocalStore;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.PictureHandleActivity;
import com.quaviro.sled.http.InstrumentService;
import com.quaviro.sled.http.UsersBlacklistHelper;
import com.quaviro.sled.media.MediaDevice;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EntityFieldModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.RingSettingManager;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.PointPathListener;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

import facesdk.FaceVerifyModule;
import stubs.server.Backend;

/**
 * The settings jobs from the program's start: alice signs in, and each page opens by her taps (the Me
 * tab's rows, the About page's) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    AppStart start;
    MainActivity main;

    @Rule
    public TestName name = new TestName();

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        start.launch();
        if (!name.getMethodName().matches("serverConfigFromTheLoginScreen|forcedFingerprintLockUnlocksWithTheEnrolledFinger")) main = start.loginAs("alice", "alice123");
    }

    @After
    public void tearDown() {
        start.stop();
    }

    ISettingApi settings() {
        return ModuleApiManager.getSettingApi();
    }

    /** Runs until a screen with the view is in front, and returns that screen. */
    Activity screenWith(int id) {
        start.waitFor(() -> start.front() != null && start.front().findViewById(id) != null);
        return start.front();
    }

    void click(int id) {
        start.front().findViewById(id).performClick();
        start.step();
    }

    String text(int id) {
        return ((TextView) start.front().findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsTheUserWhoseProfileChangesAreSaved() throws Exception {
        main.selectTab(main.indexOfTab("MySelf"));
        start.waitFor(() -> "Alice Chen".equals(text(R.id.name_tv)));
        assertEquals("Team lead", text(R.id.position_tv));
        // the page lists the user fields that the login's base data sync fetches (its user sync answered too)
        start.waitFor(() -> !EntityFieldModel.getOptionalByEntityName2("user").isEmpty()
                && CMOkHttpClientFactory.getGlobalOkHttpClient().dispatcher().runningCallsCount() == 0);
        click(R.id.info_llyt);
        Activity info = screenWith(R.id.secret_level_layout);
        click(R.id.ok_view);
        start.step();
        assertEquals(info.getString(R.string.not_making_any_changes), ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == info);

        // a new photo, picked from the phone's pictures and cropped
        MediaDevice.install(start.app);
        File picture = File.createTempFile("photo", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        MediaDevice.gallery.add(picture);
        click(R.id.photo_layout);
        ChatPeer.click(info, info.getString(R.string.choose_from_album));
        start.waitFor(() -> start.front().findViewById(R.id.grid_image) != null);
        ViewGroup grid = start.front().findViewById(R.id.grid_image);
        start.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        start.waitFor(() -> start.front() instanceof PictureHandleActivity);
        start.front().findViewById(R.id.ok_view).performClick();
        start.waitFor(() -> start.front() == info);

        // a mobile number in the wrong form is refused before anything is sent
        // the fields the page edits take typing: the mobile and the telephone number
        List<EditText> fields = ViewUtil.findViewsByType((ViewGroup) info.findViewById(R.id.list_layout), EditText.class);
        fields.removeIf(field -> !field.isFocusable());
        assertEquals(2, fields.size());
        fields.get(0).setText("12345");
        click(R.id.ok_view);
        assertEquals(info.getString(R.string.phone_number_format_error), ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", start.backend.settings.user("u-alice").get("mobile").getAsString());
        fields.get(0).setText("13900000002");
        fields.get(1).setText("010-5550202");
        click(R.id.ok_view);
        start.waitFor(info::isFinishing);
        assertEquals("13900000002", start.backend.settings.user("u-alice").get("mobile").getAsString());
        assertEquals("010-5550202", start.backend.settings.user("u-alice").get("telephone").getAsString());
        assertEquals("13900000002", DUserModel.getUserById("u-alice").getMobile());
        // the photo went up first, and the record names it
        String photo = start.backend.settings.user("u-alice").get("picture").getAsString();
        assertTrue(photo, photo.startsWith(start.backend.url("uam") + "/ui/file/"));
        assertEquals(photo, DUserModel.getUserById("u-alice").getAvatar());

        // a field's Delete drops its row and Add offers it again with its value; the secret level is picked on its page
        click(R.id.info_llyt);
        Activity rows = screenWith(R.id.secret_level_layout);
        start.tap("Delete");
        assertEquals(1, editable(rows).size());
        start.tap("Add");
        start.tap("Mobile");
        assertEquals("13900000002", editable(rows).get(1).getText().toString());
        start.tap("Delete");
        start.tap("Secret level");
        screenWith(R.id.secret_description_view);
        start.tap(rows.getString(R.string.secrecy));
        start.tap("Back");
        start.waitFor(() -> start.front() == rows);
        assertEquals(rows.getString(R.string.secrecy), text(R.id.secret_level_text_view));
        click(R.id.ok_view);
        start.waitFor(rows::isFinishing);
        assertEquals(2, start.backend.settings.user("u-alice").get("secretLevel").getAsInt());
        assertTrue(start.backend.settings.user("u-alice").get("telephone").isJsonNull());
        assertEquals("13900000002", start.backend.settings.user("u-alice").get("mobile").getAsString());
    }

    /** Me's QR code opens my card with its code; Save writes the card's picture, Share sends it to the contact picked. */
    @Test
    public void myQrCodeCardIsSavedAndShared() throws Exception {
        ChatPeer bob = new ChatPeer(start.backend, "bob", "bob123");
        start.tap("Me");
        start.tap("My QR code");
        Activity card = screenWith(R.id.save_view);
        assertEquals("Alice Chen", text(R.id.name_view));
        start.waitFor(() -> ((ImageView) card.findViewById(R.id.qrcode_view)).getDrawable() != null);
        start.tap("Save");
        File saved = new File(DirectoryUtil.getUserRootDir(), "user_card.jpg");
        assertEquals("Saved to " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(card.findViewById(R.id.card_layout).getHeight(), BitmapFactory.decodeFile(saved.getPath()).getHeight());
        start.tap("Share");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"}) {
            start.waitFor(() -> AppStart.texts(start.front()).contains(step));
            ChatPeer.click(start.front(), step);
        }
        start.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ChatPeer.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        org.json.JSONObject[] got = new org.json.JSONObject[1];
        start.waitFor(() -> (got[0] = bob.take(3)) != null);
        assertEquals(2, got[0].getInt("msg_type"));
        assertEquals("u-bob", got[0].getString("to_id"));
        start.waitFor(() -> start.front() == card);
        bob.close();
    }

    /** The profile's fields that take typing, in their order on the page. */
    static List<EditText> editable(Activity info) {
        List<EditText> fields = ViewUtil.findViewsByType((ViewGroup) info.findViewById(R.id.list_layout), EditText.class);
        fields.removeIf(field -> !field.isFocusable());
        return fields;
    }

    @Test
    public void textSize() {
        start.tap("Me");
        start.tap("Text size");
        screenWith(R.id.textsize_item_big);
        click(R.id.textsize_item_big);
        assertEquals(20 / 16f, settings().getTextSizeMultiple(), 0.001);
        click(R.id.back_img);
    }

    /** The screens' words as they show them in English, 简体中文 and 繁體中文, in the order screensShowTheirWords reaches them. */
    static final String[][] WORDS = {
            {"Cloud Disk\nMore\n", "Back\nMore\nShares\nTransfers\n", "Up\nReports\n", "Back\nChoose folder\n", "New folder",
                    "Back\nOK\nProfile picture\n", "<\nEdit\n", "<\nComplete\n", "No code found in the picture", "Form\nHistory\n", "Download\nShare\nSave\n",
                    "My\nShared\n", "Transfers\nDownloads\nUploads\n", "Open\nDownload\nShare\nSave\nDelete\n", "Files\nOK\nCancel\n",
                    "Preview\nNo pictures\n", "Save draft\nSubmit\n", "Send on\nSubmit\n", "BACK\nProject description\nOK\n"},
            {"云盘\n更多\n", "返回\n更多\n分享管理\n传输列表\n", "上一级\nReports\n", "返回\n选择文件夹\n", "新建文件夹",
                    "返回\n确定\n头像\n", "<\n编辑\n", "<\n完成\n", "图片中未找到二维码或条码", "表单\n历史记录\n", "下载\n分享\n保存\n",
                    "我的分享\n与我共享\n", "传输列表\n下载列表\n上传列表\n", "打开\n下载\n分享\n保存\n删除\n", "文件\n确定\n取消\n",
                    "预览\n没有图片\n", "保存草稿\n提交\n", "发送给下一步\n提交\n", "返回\n项目描述\n确定\n"},
            {"雲端硬碟\n更多\n", "返回\n更多\n分享管理\n傳輸列表\n", "上一級\nReports\n", "返回\n選擇資料夾\n", "新增資料夾",
                    "返回\n確定\n頭像\n", "<\n編輯\n", "<\n完成\n", "圖片中未找到二維碼或條碼", "表單\n歷史紀錄\n", "下載\n分享\n儲存\n",
                    "我的分享\n與我共享\n", "傳輸列表\n下載列表\n上傳列表\n", "開啟\n下載\n分享\n儲存\n刪除\n", "檔案\n確定\n取消\n",
                    "預覽\n沒有圖片\n", "儲存草稿\n提交\n", "傳送給下一步\n提交\n", "返回\n專案描述\n確定\n"}};

    /** A word in the language the app shows. */
    static String s(int id) {
        return UITools.getLocaleTextResource(id);
    }

    /** Runs until the screen in front shows the words. */
    void shows(String words) {
        start.waitFor(() -> AppStart.texts(start.front()).contains(words));
    }

    @Test
    public void languageSwitchRestartsTheAppInTheChosenLanguage() throws Exception {
        // a team-work item that alice sends to herself, and a file she sends bob in a chat
        start.tap("Discover");
        start.tapInto("My work");
        Activity form = start.tapInto("New");
        start.waitFor(() -> AppStart.texts(form).contains("Submit"));
        ((EditText) form.findViewById(R.id.subject_view)).setText("Leave in May");
        List<EditText> fields = ViewUtil.findViewsByType((ViewGroup) form.findViewById(R.id.remote_form_view), EditText.class);
        fields.get(0).setText("Family visit");
        fields.get(1).setText("2");
        start.tapInto("Send to");
        for (String row : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Alice Chen", "OK(1)"}) start.tap(row);
        start.waitFor(() -> start.front() == form);
        start.tap("Submit");
        start.waitFor(form::isFinishing);
        start.tapInto("Back");
        ChatPeer bob = new ChatPeer(start.backend, "bob", "bob123");
        try {
            bob.message(1, "u-alice", 1, "Send me the notes", null);
            start.tap("Messages");
            Activity chat = ChatPeer.openChat(start, "Bob Li", "Send me the notes");
            File notes = new File(start.app.getCacheDir(), "notes.txt");
            java.nio.file.Files.write(notes.toPath(), "meeting notes".getBytes());
            chat.findViewById(R.id.file_view).performClick();
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
            start.waitFor(() -> AppStart.texts(chat).contains("notes.txt"));
            chat.finish();
            MediaDevice.install(start.app);
            // the user keeps the schedule out of the phone's calendar, which the home page would sync it into
            new ScheduleLocalStore().setScheduleSettingEnable(start.app, false);

            screensShowTheirWords(0);
            // the business center's counts: carol, whom alice's post mentions, sees its row tagged at its next
            // notice; after alice deletes the post, the next notice clears the tag
            alicesPost("POST");
            main = start.signInAs("carol", "carol123");
            assertTrue(businessCenterNotice("Notice C1").contains("[Mentioned you]\nNotice C1"));
            alicesPost("DELETE");
            assertFalse(businessCenterNotice("Notice C2").contains("[Mentioned you]"));
            main = start.signInAs("alice", "alice123");
            String[] languages = {"简体中文", "繁體中文"};
            for (int l = 1; l <= 2; l++) {
                Activity before = start.front();
                start.tap(s(R.string.start_tab_myself));
                start.tap(s(R.string.entry_language));
                Activity page = screenWith(R.id.language_english);
                assertTrue(AppStart.texts(page).contains(s(R.string.language_follow_the_system) + "\n简体中文\n繁體中文\nEnglish\n"));
                ChatPeer.click(page, languages[l - 1]);
                ChatPeer.click(page, s(R.string.ok));
                // every screen closes and the app starts again from the welcome screen, in that language
                start.waitFor(() -> start.front() instanceof MainActivity && start.front() != before);
                assertTrue(before.isFinishing());
                screensShowTheirWords(l);
                if (l == 1) {
                    // under 简体中文 the tag reads so; bob, whom no post mentions, gets a notice and no tag
                    alicesPost("POST");
                    main = start.signInAs("carol", "carol123");
                    assertTrue(businessCenterNotice("Notice C3").contains("[有人@我]\nNotice C3"));
                    main = start.signInAs("bob", "bob123");
                    assertFalse(businessCenterNotice("Notice B1").contains("[有人@我]"));
                    main = start.signInAs("alice", "alice123");
                }
            }
        } finally {
            bob.close();
        }
        assertEquals("zh-TW", settings().getCurrentLanguage(start.app));
        String tabs = AppStart.texts(start.front());
        assertTrue(tabs, tabs.matches("(?s).*訊息\n\\d+\n首頁\n通訊錄\n雲端硬碟\n發現\n我\n.*")); // its unread count after the tab name
    }

    /** A service account's notice to everyone of its company, sent from bob's device. */
    void notice(String account, String words) throws Exception {
        com.quaviro.sled.contact.ContactJobsTest.asUser(start.backend, "bob", "bob123", "uam/odata/sendAnnouncementWithType",
                "{\"accountInstanceId\":\"" + account + "\",\"content\":\"" + words + "\",\"receiveScope\":0}");
    }

    /** alice, on her phone, posts to everyone that she mentions carol (POST), or deletes that post (DELETE). */
    void alicesPost(String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start.backend.url("sso/oauth2/token")).openConnection();
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("link-android:link-android-secret".getBytes()));
        c.setDoOutput(true);
        c.getOutputStream().write("grant_type=password&username=alice&password=alice123".getBytes());
        String token = new org.json.JSONObject(new String(c.getInputStream().readAllBytes())).getString("access_token");
        c = (HttpURLConnection) new URL(start.backend.url("blog/v1/info" + (method.equals("POST") ? "/user" : "?blogId=b-bc"))).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(method.equals("POST"));
        if (method.equals("POST")) c.getOutputStream().write("{\"blogId\":\"b-bc\",\"content\":\"@Carol Wang the figures\",\"atAccountIds\":[\"u-carol\"]}".getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"code\":200"));
    }

    /**
     * A business-center notice to the signed-in user: runs until the business center's counts asked for it are in (the
     * message whose counts it last took) and its Messages row shows it, and returns what the row shows. It is sent once
     * the link is the user's, the sign-in's stored messages are in and no count lookup runs: the app skips a notice that
     * comes during one.
     */
    String businessCenterNotice(String words) throws Exception {
        java.lang.reflect.Field asked = com.quaviro.sled.module.BusinessCenterApi.getAtOrApprovalHandler.class.getDeclaredField("mMessageModel");
        java.lang.reflect.Field running = com.quaviro.sled.module.BusinessCenterApi.getAtOrApprovalHandler.class.getDeclaredField("isGeting");
        java.lang.reflect.Field linkUser = com.quaviro.sled.tcp.link.MessageClient.class.getDeclaredField("curUserId");
        asked.setAccessible(true);
        running.setAccessible(true);
        linkUser.setAccessible(true);
        String user = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        start.waitFor(() -> {
            com.quaviro.sled.tcp.link.ILinkMessageClient<?> link = com.quaviro.sled.tcp.link.MessageService.getClient();
            try {
                // the link is the signed-in user's: the previous user's stays up until the link's loop sees the change
                return user.equals(linkUser.get(link))
                        && link.getConnectionState() == com.quaviro.sled.tcp.link.ILinkMessageClient.ConnectionState.ServerOk
                        && !((com.quaviro.sled.tcp.link.MessageClient) link).isOffLine() && !running.getBoolean(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        notice("a-bc", words);
        start.tap(s(R.string.start_tab_message));
        start.waitFor(() -> {
            try {
                return asked.get(null) != null && ((DMessageModel) asked.get(null)).getContent().contains(words);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        shows(words);
        start.step();
        String texts = AppStart.texts(start.front());
        return texts.substring(texts.indexOf("企业中心"), texts.indexOf(words) + words.length());
    }

    /** The screens, reached by taps, show their words in the app's language, and under Chinese no English (l: English, 简体中文, 繁體中文). */
    void screensShowTheirWords(int l) throws Exception {
        String[] w = WORDS[l];
        // a screen that shows its words, and under Chinese no English but the data (a file's name and text, the server's form fields) and the app's name
        java.util.function.Consumer<String> sees = words -> {
            shows(words);
            String texts = AppStart.texts(start.front());
            for (String data : new String[]{"summary.txt", "Q3 summary: sales up 5%.", "Reason", "Days", s(R.string._app_name)}) texts = texts.replace(data, "");
            assertFalse(texts, l > 0 && texts.matches("(?s).*[A-Za-z]{2}.*"));
        };
        // erin's friend request and a Company News notice, type-5 messages whose sender the business center checks under
        // its English and Chinese names, come while the Me tab shows: the disk tab built next is in the app's language.
        // Its word is looked up before, as a lookup in the app's language once set that language back.
        String disk = s(R.string.disk_text);
        start.tap(s(R.string.start_tab_myself));
        com.quaviro.sled.contact.ContactJobsTest.asUser(start.backend, "erin", "erin123", "uam/api/friend/add", "friendId=u-alice");
        notice("a-news", "Notice " + l);
        start.waitFor(() -> DMessageModel.getLastVisibleMsg("a-news") != null && DMessageModel.getLastVisibleMsg("a-news").getContent().contains("Notice " + l));
        // the disk tab and its More page, a folder, the folder picker of a row's Move, a new folder's name
        start.tap(disk);
        shows(w[0]);
        start.tapInto(s(R.string.more));
        shows(w[1]);
        // and the business center's notice is known by its Chinese name (in English first; it is kept)
        notice("a-bc", "Notice " + l);
        start.waitFor(() -> com.quaviro.sled.dao.ChatMsgHintBusinessCenterAccountManager.getBusinessCenterModel() != null);
        start.tapInto(s(R.string.texts_disk_shares));
        sees.accept(w[11]);
        start.tapInto(s(R.string.back));
        start.tapInto(s(R.string.texts_disk_transfers));
        sees.accept(w[12]);
        start.tapInto(s(R.string.back));
        start.tapInto(s(R.string.back));
        start.tap("Reports");
        shows(w[2]);
        start.tapInto("summary.txt");
        sees.accept(w[13]);
        start.tapInto(s(R.string.back));
        start.tap(s(R.string.texts_disk_up));
        start.tap("\u22EF");
        start.tapInto(s(R.string.disk_move));
        shows(w[3]);
        start.tapInto(s(R.string.back));
        start.tap("+");
        start.tap(s(R.string.create_folder));
        start.waitFor(() -> w[4].equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_dir_name)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        start.tap("+");
        start.tapInto(s(R.string.upload_file));
        sees.accept(w[14]);
        start.tapInto(s(R.string.cancel));
        start.tap("+");
        start.tapInto(s(R.string.upload_image));
        sees.accept(w[15]);
        start.tapInto(s(R.string.back));
        // the profile page
        start.tap(s(R.string.start_tab_myself));
        click(R.id.info_llyt);
        shows(w[5]);
        start.tapInto(s(R.string.back));
        // her project's description editor
        Activity posts = start.tapInto(s(R.string.entry_my_posts)), projects = start.tapInto(s(R.string.my_project));
        start.touch("Hermes");
        start.waitFor(() -> start.front() != projects);
        Activity project = start.front();
        start.tap("Hermes");
        start.waitFor(() -> start.front() != project);
        shows(w[18]);
        for (Activity screen : new Activity[]{start.front(), project, projects, posts}) screen.finish();
        start.waitFor(() -> start.front() instanceof MainActivity);
        // Home → More: the edit button, and in edit mode
        start.tap(s(R.string.entry_home));
        start.tapInto(s(R.string.app_item_more));
        shows(w[6]);
        start.tap(s(R.string.edit));
        shows(w[7]);
        start.tap(s(R.string.complete));
        start.waitFor(() -> start.front() instanceof MainActivity);
        // the scanner, given a picture with no code
        File picture = File.createTempFile("photo", ".jpg");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        MediaDevice.next = picture;
        start.tap(s(R.string.start_tab_discovery));
        start.tap(s(R.string.entry_scan));
        start.waitFor(() -> w[8].equals(ShadowToast.getTextOfLatestToast()));
        // the team-work item alice sent herself: in her to-do list, and among her own
        start.tapInto(s(R.string.setting_menu_my_work));
        start.tapInto(s(R.string.function_create));
        sees.accept(w[16]);
        start.tapInto(s(R.string.contact_back));
        start.tapInto("Leave in May");
        shows(w[9]);
        shows(s(R.string.handle));
        com.quaviro.sled.schedule.PartSteps.tap(start, s(R.string.handle));
        com.quaviro.sled.schedule.PartSteps.tap(start, s(R.string.tw_send_on));
        sees.accept(w[17]);
        start.tapInto(s(R.string.contact_back));
        start.tapInto(s(R.string.contact_back));
        start.tap(s(R.string.mine));
        start.tapInto("Leave in May");
        shows(w[9]);
        start.tapInto(s(R.string.contact_back));
        start.tapInto(s(R.string.contact_back));
        // the file sent in the chat
        start.tap(s(R.string.start_tab_message));
        ChatPeer.click(ChatPeer.openChat(start, "Bob Li", "notes.txt"), "notes.txt");
        shows(w[10]);
        start.tapInto(s(R.string.back));
        start.tap(s(R.string.chat_back));
        start.waitFor(() -> start.front() instanceof MainActivity);
    }

    @Test
    public void clearTheCacheAndOneChatsMessages() throws Exception {
        ChatPeer bob = new ChatPeer(start.backend, "bob", "bob123");
        ChatPeer carol = new ChatPeer(start.backend, "carol", "carol123");
        bob.message(1, "u-alice", 1, "Hi from Bob", null);
        carol.message(1, "u-alice", 1, "Hi from Carol", null);
        start.waitFor(() -> AppStart.texts(main).contains("Bob Li") && AppStart.texts(main).contains("Carol Wang"));
        bob.close();
        carol.close();

        start.tap("Me");
        start.tap("Clear cache");
        Activity cache = screenWith(R.id.system_cache_llyt);
        click(R.id.system_cache_llyt);
        ChatPeer.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cache.getString(R.string.clear_system_cache));
        start.waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), cache.getString(R.string.empty_success)));

        click(R.id.message_llyt);
        Activity chats = screenWith(R.id.delete_view);
        ListView list = chats.findViewById(R.id.list_view);
        start.waitFor(() -> rows(list) == 2);
        ChatPeer.click(list, "Bob Li");
        click(R.id.delete_view);
        ChatPeer.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chats.getString(R.string.clear_chat_record));
        start.waitFor(() -> rows(list) == 1);
        assertTrue(AppStart.texts(chats).contains("Carol Wang"));
        assertFalse(AppStart.texts(chats).contains("Bob Li"));
    }

    /** The rows the list shows, laid out as on a screen. */
    static int rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    /** Whether the view, or one inside it, shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void blackListAddListAndRemove() {
        // the login's user sync reads the black list in the background: its answer is on its way before the adds
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-alice") && start.backend.contact.blacklistReads.get() > 0
                && CMOkHttpClientFactory.getGlobalOkHttpClient().dispatcher().runningCallsCount() == 0);
        // each change syncs the whole list again; run on one thread, their answers come in order
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            blackListed();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    void blackListed() {
        // as the contact card adds and removes a user
        for (String[] user : new String[][]{{"u-bob", "Bob Li"}, {"u-carol", "Carol Wang"}})
            blacklist(user, true);
        start.tap("Me");
        start.tap("Privacy");
        screenWith(R.id.address_book_blacklist_setting_view);
        click(R.id.address_book_blacklist_setting_view);
        Activity page = screenWith(R.id.user_black_list_recycler_view);
        ViewGroup list = page.findViewById(R.id.user_black_list_recycler_view);
        start.waitFor(() -> rows(list) == 2);
        assertTrue(AppStart.texts(page).contains("Bob Li"));
        assertTrue(AppStart.texts(page).contains("Carol Wang"));
        click(R.id.back_view);

        blacklist(new String[]{"u-bob", "Bob Li"}, false);
        click(R.id.address_book_blacklist_setting_view);
        Activity again = screenWith(R.id.user_black_list_recycler_view);
        ViewGroup rows = again.findViewById(R.id.user_black_list_recycler_view);
        start.waitFor(() -> again != page && rows(rows) == 1);
        assertFalse(AppStart.texts(again).contains("Bob Li"));

        // a read of the list that comes back without data leaves the local list as it was
        com.quaviro.sled.http.UamApiService.IUamApiService service = com.quaviro.sled.http.UamApiService.Instance;
        com.quaviro.sled.httpclient.DataResult2<Object> noData = new com.quaviro.sled.httpclient.DataResult2<>();
        noData.setCode(200);
        com.quaviro.sled.http.UamApiService.Instance = (com.quaviro.sled.http.UamApiService.IUamApiService) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{com.quaviro.sled.http.UamApiService.IUamApiService.class}, (proxy, method, args) -> io.reactivex.Observable.just(noData));
        try {
            UsersBlacklistHelper.syncData(false);
        } finally {
            com.quaviro.sled.http.UamApiService.Instance = service;
        }
        assertTrue(com.quaviro.sled.model.DUsersBlackListModel.isInBlackList("u-carol"));
    }

    void blacklist(String[] user, boolean add) {
        DUserModel model = new DUserModel();
        model.setUserId(user[0]);
        model.setName(user[1]);
        boolean[] done = {false};
        UsersBlacklistHelper.setBlacklistAndSyncData(start.front(), model, add, (ok, message) -> done[0] = ok);
        start.waitFor(() -> done[0]);
    }

    /**
     * The system configuration the user sync reads first: while its user data sync mode stays, a sync takes only
     * the changes; once the server switches it to full, the next sync is a full one and drops a user the server no
     * longer lists.
     */
    @Test
    public void switchToFullUserSyncDropsUsersTheServerNoLongerLists() throws Throwable {
        start.waitFor(() -> ModuleApiManager.getContactApi().hasBaseData("u-alice"));
        DUserModel gone = new DUserModel();
        gone.setUserId("u-gone");
        gone.setName("Gone");
        gone.insert();
        userSync();
        assertNotNull(DUserModel.getUserById("u-gone"));
        start.backend.settings.systemConfig("TERMINAL_USER_DATA_SYNC_MODE").addProperty("value", "2");
        userSync();
        assertNull(DUserModel.getUserById("u-gone"));
        assertNotNull(DUserModel.getUserById("u-bob"));
        // a user whose record holds nested values, under a field of a type the reader has no branch for or under no field, is still read
        com.quaviro.sled.module.ContactUserSync.syncUserData(false, new java.io.ByteArrayInputStream(("{\"s\":1,\"count\":1,\"m\":\"\",\"x\":\"\",\"r\":[{\"userId\":\"u-bob\",\"isEnable\":true,"
                + "\"extraData\":{\"room\":[401]},\"orgs\":[{\"orgId\":\"o-dev\"}],\"name\":\"Bob Lee\"}]}").getBytes()), new com.quaviro.sled.module.ContactApi.DataSyncListener());
        assertEquals("Bob Lee", DUserModel.getUserById("u-bob").getName());
    }

    /** The contact module's user sync, on a worker thread as the program runs it, while the main looper turns. */
    void userSync() throws Exception {
        FutureTask<Void> sync = new FutureTask<>(() -> {
            try {
                ModuleApiManager.getContactApi().syncUserData();
            } catch (Throwable e) {
                throw new Exception(e);
            }
            return null;
        });
        new Thread(sync).start();
        start.waitFor(sync::isDone);
        sync.get();
    }

    @Test
    public void aboutAndFeedback() {
        start.tap("Me");
        start.tap("About");
        screenWith(R.id.version_tx);
        assertEquals("V" + AppGlobal.versionName, text(R.id.version_tx));

        start.tap("Feedback");
        Activity advice = screenWith(R.id.advice_et);
        ((EditText) advice.findViewById(R.id.advice_et)).setText("   ");
        click(R.id.ok_img);
        assertEquals(advice.getString(R.string.feedback_information_can_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(start.backend.settings.feedback.isEmpty());

        ((EditText) advice.findViewById(R.id.advice_et)).setText("Search is slow");
        click(R.id.ok_img);
        start.waitFor(() -> advice.isFinishing());
        assertEquals(1, start.backend.settings.feedback.size());
        JsonObject sent = (JsonObject) start.backend.settings.feedback.get(0)[1];
        assertEquals("Search is slow", sent.get("fbInfo").getAsString());
        assertEquals("Alice Chen", sent.get("createdBy").getAsString());
    }

    @Test
    public void boundDevicesListedAndOneUnbound() throws Exception {
        // alice has signed in on a second device
        String token = SharedPrefManager.getInstance(start.app).getAccessToken().token;
        ((HttpURLConnection) new URL(start.backend.url("uam") + "/odata/bindDevice?deviceId=pad-2&deviceType=Pad&access_token="
                + token).openConnection()).getResponseCode();
        start.tap("Me");
        start.tap("Bound devices");
        Activity page = screenWith(R.id.devices_llyt);
        ViewGroup list = page.findViewById(R.id.devices_llyt);
        start.waitFor(() -> list.getChildCount() == 2);
        View pad = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Pad".equals(((TextView) list.getChildAt(i).findViewById(R.id.title_tv)).getText().toString()))
                pad = list.getChildAt(i);
        ContextMenuBuilder menu = new ContextMenuBuilder(page);
        pad.createContextMenu(menu);
        MenuItem unbind = menu.getItem(0);
        assertEquals(page.getString(R.string.unbound), unbind.getTitle().toString());
        ((MenuItemImpl) unbind).invoke();
        start.step();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        start.waitFor(() -> rows(list) == 1);
        // the server answers unbindDevice true only for a device it had bound
        assertEquals(page.getString(R.string.remove_device_bind_success), ShadowToast.getTextOfLatestToast());
        assertFalse("Pad".equals(((TextView) list.getChildAt(0).findViewById(R.id.title_tv)).getText().toString()));
    }

    @Test
    public void networkDiagnosisChecksTheConfiguredServers() {
        start.tap("Me");
        start.tap("About");
        start.tap("Network diagnosis");
        screenWith(R.id.checked_view);
        click(R.id.checked_view);
        start.waitFor(() -> text(R.id.result_tv).split("\n").length >= 4);
        String result = text(R.id.result_tv);
        assertTrue(result, result.contains(start.backend.url("sso") + " : HTTP "));
        assertTrue(result, result.contains(start.backend.url("uam") + " : HTTP "));
    }
    @Test
    public void gestureLockAsksAfterTheScreenGoesOffAndOn() {
        start.tap("Me");
        start.tap("Set pattern lock");
        Activity setup = screenWith(R.id.lock_view);
        PointPathListener setting = listener(setup);
        draw(setting, 1, 2);
        assertEquals(setup.getString(R.string.gestures_password_too_short_please_enter_again), ShadowToast.getTextOfLatestToast());
        draw(setting, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.lock_screen_activity_tip_second_textview), text(R.id.lock_screen_tv));
        draw(setting, 1, 2, 3, 6);
        start.waitFor(() -> start.front() == main);
        assertEquals("1,2,3,6,", settings().getLockScreenPwd(start.app));
        // with a gesture saved, the page asks for it first
        start.tap("Set pattern lock");
        Activity reset = screenWith(R.id.lock_view);
        assertEquals(reset.getString(R.string.check_gestures_pwd), text(R.id.lock_screen_tv));
        // a wrong one offers the way out for a forgotten gesture
        draw(listener(reset), 1, 2, 3);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.forget).getVisibility());
        click(R.id.back_img);
        start.waitFor(() -> start.front() == main);

        // with no running task listed, as on newer Android, the screen going off leaves the app as it is
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        start.step();
        assertTrue(start.front() == main);

        // the app is in front when the screen goes off and on again
        screenOffAndOnWithTheAppInFront();
        Activity lock = screenWith(R.id.lock_view);
        assertTrue(lock instanceof LockScreenActivityNormal);
        draw(listener(lock), 1, 2, 3);
        assertEquals(lock.getString(R.string.unlock_password_input_error_please_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == lock);
        draw(listener(lock), 1, 2, 3, 6);
        start.waitFor(() -> start.front() == main);

        // its switch shows the lock the pattern page turned on; turned off, the screen going off locks nothing
        assertTrue(start.switchedOn("Pattern lock"));
        start.tap("Pattern lock");
        assertFalse(start.switchedOn("Pattern lock"));
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        start.step();
        assertTrue(start.front() == main);
    }

    /**
     * The enterprise's own settings (indiviConfig on the server's enterprise record) force the
     * fingerprint lock, which the main screen turns on; the phone's fingerprint reader is
     * Robolectric's stand-in.
     */
    @Test
    public void forcedFingerprintLockUnlocksWithTheEnrolledFinger() {
        start.backend.settings.enterprise("acme.example").addProperty("indiviConfig", "<MySelf><isForcedToEnableFingerprint>true</isForcedToEnableFingerprint></MySelf>");
        try {
            shadowOf(start.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
            shadowOf(start.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
            ShadowFingerprintManager reader = Shadow.extract(start.app.getSystemService(FingerprintManager.class));
            reader.setIsHardwareDetected(true);
            reader.setDefaultFingerprints(1);
            main = start.loginAs("alice", "alice123");
            assertTrue(ATCompileUtil.ATMySelf.isForcedToEnableFingerprint);
            assertTrue(settings().isEnableFingerprintLock(start.app));
            screenOffAndOnWithTheAppInFront();
            Activity lock = screenWith(R.id.unable_tip_view);
            reader.authenticationFails();
            start.step();
            assertEquals(lock.getString(R.string.fingerprints_not_match_please_retry), text(R.id.unable_tip_view));
            reader.authenticationSucceeds();
            start.waitFor(() -> start.front() == main);
            // the way out when the finger fails: Log out signs out and turns the lock off
            screenOffAndOnWithTheAppInFront();
            Activity again = screenWith(R.id.unable_tip_view);
            start.tap("Log out");
            start.waitFor(again::isFinishing);
            assertFalse(ModuleApiManager.getAuthApi().isLogin());
            assertFalse(settings().isEnableFingerprintLock(start.app));
        } finally {
            ATCompileUtil.ATMySelf.isForcedToEnableFingerprint = false;
        }
    }

    /**
     * Each face lock row turns its lock on; the face SDK's stand-in compares the face shown to the
     * phone's camera with the one enrolled on the phone. The face enrolled is registered at the face
     * service for the user, whose registry status (asked at each sync) is "0" only before.
     */
    @Test
    public void faceLocksUnlockWithTheEnrolledFace() {
        byte[] alice = {1, 2, 3}, bob = {4, 5, 6};
        assertEquals("0", InstrumentService.Instance.isRegisterFace().subscribeOn(Schedulers.io()).blockingFirst().getData());
        FaceVerifyModule.enroll(alice);
        assertNotEquals("0", InstrumentService.Instance.isRegisterFace().subscribeOn(Schedulers.io()).blockingFirst().getData());
        start.tap("Me");
        for (String row : new String[]{"Face lock", "WiiAuth face lock"}) {
            start.tap(row);
            assertTrue(start.switchedOn(row));
            screenOffAndOnWithTheAppInFront();
            Activity lock = screenWith(R.id.unable_tip_view);
            FaceVerifyModule.show(bob);
            start.step();
            assertEquals(lock.getString(R.string.verify_fail), text(R.id.unable_tip_view));
            assertTrue(start.front() == lock);
            // the tip tapped tries again
            click(R.id.unable_tip_view);
            FaceVerifyModule.show(alice);
            start.waitFor(() -> start.front() == main);
            start.tap(row);
        }
    }

    /** The screen goes off and on again while the main screen is the task in front. */
    void screenOffAndOnWithTheAppInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) start.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    }

    /**
     * "Forgot" on the lock screen: the gesture lock is off, the user signed out, and the login screen shows; signed
     * in again, the lock's switch asks for a new pattern, not the forgotten one, and that one locks.
     */
    @Test
    public void forgotOnTheLockScreenSignsOutAndANewPatternIsSet() {
        start.tap("Me");
        start.tap("Set pattern lock");
        for (int i = 0; i < 2; i++) draw(listener(screenWith(R.id.lock_view)), 1, 2, 3, 6);
        start.waitFor(() -> start.front() == main);
        screenOffAndOnWithTheAppInFront();
        screenWith(R.id.lock_view);
        click(R.id.forget);
        start.waitFor(() -> start.front() instanceof LoginActivity);
        assertFalse(ModuleApiManager.getAuthApi().isLogin());
        assertFalse(settings().isEnableGestureLock(start.app));

        main = start.loginAs("alice", "alice123");
        start.tap("Me");
        start.tap("Pattern lock");
        Activity setup = screenWith(R.id.lock_view);
        assertEquals(setup.getString(R.string.lock_screen_activity_tip_first_textview), text(R.id.lock_screen_tv));
        for (int i = 0; i < 2; i++) draw(listener(setup), 1, 4, 7, 8);
        start.waitFor(() -> start.front() == main);
        assertTrue(start.switchedOn("Pattern lock"));
        screenOffAndOnWithTheAppInFront();
        Activity lock = screenWith(R.id.lock_view);
        draw(listener(lock), 1, 2, 3, 6);
        assertEquals(lock.getString(R.string.unlock_password_input_error_please_try_again), ShadowToast.getTextOfLatestToast());
        draw(listener(lock), 1, 4, 7, 8);
        start.waitFor(() -> start.front() == main);
    }

    /**
     * The administrator reports alice's phone lost: the server unbinds it and sends the command over
     * the message link; her messages, files, settings and saved password go, and she is signed out.
     */
    @Test
    public void lostDeviceCommandClearsTheUsersDataAndSignsOut() throws Exception {
        ChatPeer bob = new ChatPeer(start.backend, "bob", "bob123");
        bob.message(1, "u-alice", 1, "Hi from Bob", null);
        start.waitFor(() -> AppStart.texts(main).contains("Bob Li") && ModuleApiManager.getContactApi().hasBaseData("u-alice"));
        bob.close();
        start.tap("Me");
        start.tap("Play voice through the earpiece");
        assertTrue(settings().isCommunicationModeEnable(start.app));
        File file = new File(DirectoryUtil.getUserFileDirectory(), "report.txt");
        assertTrue(file.createNewFile());

        start.backend.settings.deviceLost("u-alice", DeviceUniqueIdFactory.generateDeviceUniqueId(start.app));
        start.waitFor(() -> start.front() instanceof LoginActivity);
        assertEquals(start.app.getString(R.string.current_user_removed_device), ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        assertFalse(settings().isCommunicationModeEnable(start.app));
        assertNull(SharedPrefManager.getInstance(start.app).getLoginPwd());
        assertFalse(ModuleApiManager.getContactApi().hasBaseData("u-alice"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(start.app.getDatabasePath("u-alice").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name != 'android_metadata'", null)) {
            assertTrue(tables.getCount() > 10);
            // (the main screen, still shown for the toast's two seconds, may mark an avatar the server has none of again)
            while (tables.moveToNext())
                if (!tables.getString(0).equals("EmptyAvatar"))
                    assertEquals(tables.getString(0), 0, DatabaseUtils.queryNumEntries(db, tables.getString(0)));
        } finally {
            db.close();
        }
    }

    /** The lock page's fragment, which the lock view tells of each drawn path. */
    static PointPathListener listener(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (f instanceof PointPathListener) return (PointPathListener) f;
        throw new AssertionError("no lock fragment");
    }

    void draw(PointPathListener listener, Integer... points) {
        listener.onPathSelected(new LinkedList<>(Arrays.asList(points)));
        start.step();
    }

    /** The phone's ring tones (its media store's internal audio), each title once but "Chime" twice. */
    public static class Ringtones extends ContentProvider {
        static final String[] TITLES = {"Bell", "Chime", "Chime", "Drum"};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String id = uri.getLastPathSegment();
            for (int i = 0; i < TITLES.length && uri.getPath().contains("/internal/"); i++) {
                if (!"media".equals(id) && !id.equals(String.valueOf(i + 1))) continue;
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) row.add(column.equals("_id") ? (Object) (i + 1) : column.startsWith("title") ? TITLES[i] : null);
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void messageAlertsSwitchesAndRing() {
        Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        start.tap("Me");
        start.tap("Message alerts");
        screenWith(R.id.sound_switch);
        click(R.id.sound_switch);
        assertFalse(settings().getSoundState(start.app));
        assertTrue(settings().getVibrateState(start.app));

        click(R.id.alert_sound_layout);
        Activity rings = screenWith(R.id.recycler_view);
        ViewGroup list = rings.findViewById(R.id.recycler_view);
        start.waitFor(() -> AppStart.texts(rings).contains("Drum"));
        // the default sound, then each title once
        assertTrue(AppStart.texts(rings), AppStart.texts(rings).contains(rings.getString(R.string.msg_ring_setting_default) + "\n✓\nBell\nChime\nDrum\n"));
        ChatPeer.click(list, "Drum");
        start.step();
        assertEquals("Drum", RingSettingManager.getTitle());
        assertTrue(AppStart.texts(rings).contains("Drum\n✓\n"));
    }

    @Test
    public void serverConfigFromTheLoginScreen() throws Exception {
        Backend other = new Backend().start();
        click(R.id.server_config_view);
        Activity page = screenWith(R.id.input_view);
        assertEquals(start.backend.configUrl(), text(R.id.input_view));
        // nothing answers there: the error shows and the button still tests
        ((EditText) page.findViewById(R.id.input_view)).setText("127.0.0.1:1");
        click(R.id.test_view);
        start.waitFor(() -> text(R.id.result_view).contains("error:"));
        assertEquals(page.getString(R.string.test_once), text(R.id.test_view));

        // the address edited while its test runs: when that test ends, the button still tests
        ((EditText) page.findViewById(R.id.input_view)).setText(other.configUrl());
        page.findViewById(R.id.test_view).performClick();
        com.quaviro.sled.fragment.ServerConfigSettingFragment test = (com.quaviro.sled.fragment.ServerConfigSettingFragment) ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        while (test.getTmpServerConfigModel() == null) Thread.sleep(20);
        ((EditText) page.findViewById(R.id.input_view)).setText(other.configUrl() + "/");
        while (Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(test.getClass().getName())))) Thread.sleep(20);
        start.step();
        assertEquals(page.getString(R.string.test_once), text(R.id.test_view));

        ((EditText) page.findViewById(R.id.input_view)).setText(other.configUrl());
        click(R.id.test_view);
        start.waitFor(() -> text(R.id.test_view).equals(page.getString(R.string.save)));
        String host = other.configUrl().substring("http://".length());
        assertTrue(text(R.id.result_view), text(R.id.result_view).contains("sso " + host + " 成功"));
        click(R.id.test_view);
        start.waitFor(page::isFinishing);
        assertEquals(other.configUrl(), ServerConfigManager.getServerConfigUrl());
        // the first server is gone: signing in reaches the saved one
        start.backend.stop();
        // (the two addresses that no server config names point at this machine, as the start sets them)
        ATCompileUtil.HOME_SERVER_URL = other.url("home") + "/";
        ATCompileUtil.TIMES_CONTACTS_URL = other.url("contacts") + "/";
        start.loginAs("alice", "alice123");
        other.stop();
    }
}
