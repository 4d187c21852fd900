package com.quaviro.sled.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.google.gson.JsonObject;
import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;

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
        start.waitFor(() -> list.getChildCount() == 1);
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
}
