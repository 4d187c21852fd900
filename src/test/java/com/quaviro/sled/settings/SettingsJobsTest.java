package com.quaviro.sled.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.fragment.SettingPrivacyFragment;
import com.quaviro.sled.http.UsersBlacklistHelper;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.PointPathListener;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The settings jobs from the program's start: alice signs in, and each page opens the way the
 * program opens it (the "me" tab, or the settings module's entries) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    AppStart start;
    MainActivity main;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        start.launch();
        main = start.loginAs("alice", "alice123");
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
    public void meTabShowsTheUserAndAnUnchangedProfileIsNotSent() {
        main.selectTab(main.indexOfTab("MySelf"));
        start.waitFor(() -> "Alice Chen".equals(text(R.id.name_tv)));
        assertEquals("Team lead", text(R.id.position_tv));
        click(R.id.info_llyt);
        Activity info = screenWith(R.id.secret_level_layout);
        click(R.id.ok_view);
        start.step();
        assertEquals(info.getString(R.string.not_making_any_changes), ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == info);
    }

    @Test
    public void textSizeAndLanguage() {
        settings().goTextSizeSettingActivity(start.front());
        screenWith(R.id.textsize_item_big);
        click(R.id.textsize_item_big);
        assertEquals(20 / 16f, settings().getTextSizeMultiple(), 0.001);
        click(R.id.back_img);

        settings().startChangeLanguageFragment(start.front());
        screenWith(R.id.language_english);
        click(R.id.language_simplified_chinese);
        click(R.id.btn_tick);
        // every screen closes and the welcome screen is started again
        Intent next = null;
        for (int i = 0; i < 100 && (next = shadowOf(start.app).peekNextStartedActivity()) == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("zh-CN", settings().getCurrentLanguage(start.app));
        start.restart();
        start.waitFor(() -> start.front() instanceof MainActivity);
        // the app's own texts now come in that language
        assertEquals(Locale.SIMPLIFIED_CHINESE, UITools.getCurrentLocaleLanguage(start.app));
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

        settings().goClearCacheActivity(start.front());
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
        start.front().startActivity(NormalFragmentActivity.makeIntent(start.front(), SettingPrivacyFragment.class));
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
    }

    void blacklist(String[] user, boolean add) {
        DUserModel model = new DUserModel();
        model.setUserId(user[0]);
        model.setName(user[1]);
        boolean[] done = {false};
        UsersBlacklistHelper.setBlacklistAndSyncData(start.front(), model, add, (ok, message) -> done[0] = ok);
        start.waitFor(() -> done[0]);
    }

    @Test
    public void aboutAndFeedback() {
        settings().goAboutActivity(start.front());
        screenWith(R.id.version_tx);
        assertEquals("V" + AppGlobal.versionName, text(R.id.version_tx));
        click(R.id.back_img);

        settings().goAdvicesActivity(start.front());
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
        settings().goBindDevicesActivity(start.front());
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
        settings().goDiagnosisNetworkActivity(start.front());
        screenWith(R.id.checked_view);
        click(R.id.checked_view);
        start.waitFor(() -> text(R.id.result_tv).split("\n").length >= 4);
        String result = text(R.id.result_tv);
        assertTrue(result, result.contains(start.backend.url("sso") + " : HTTP "));
        assertTrue(result, result.contains(start.backend.url("uam") + " : HTTP "));
    }
    @Test
    public void gestureLockAsksAfterTheScreenGoesOffAndOn() {
        settings().goLockScreenSettingsActivity(start.front());
        Activity setup = screenWith(R.id.lock_view);
        PointPathListener setting = listener(setup);
        draw(setting, 1, 2);
        assertEquals(setup.getString(R.string.gestures_password_too_short_please_enter_again), ShadowToast.getTextOfLatestToast());
        draw(setting, 1, 2, 3, 6);
        assertEquals(setup.getString(R.string.lock_screen_activity_tip_second_textview), text(R.id.lock_screen_tv));
        draw(setting, 1, 2, 3, 6);
        start.waitFor(() -> start.front() == main);
        assertEquals("1,2,3,6,", settings().getLockScreenPwd(start.app));

        // the app is in front when the screen goes off and on again
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf((ActivityManager) start.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Activity lock = screenWith(R.id.lock_view);
        assertTrue(lock instanceof LockScreenActivityNormal);
        draw(listener(lock), 1, 2, 3);
        assertEquals(lock.getString(R.string.unlock_password_input_error_please_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(start.front() == lock);
        draw(listener(lock), 1, 2, 3, 6);
        start.waitFor(() -> start.front() == main);

        // turned off, the screen going off locks nothing
        settings().setEnableGestureLock(start.app, false);
        start.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        start.step();
        assertTrue(start.front() == main);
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
}
