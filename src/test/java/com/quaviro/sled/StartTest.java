package com.quaviro.sled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.quaviro.sled.activity.GuideActivity;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start and the login job against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    AppStart start;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    @Test
    public void firstStartShowsTheLoginScreen() {
        Activity login = start.launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.user_name_view).isEnabled());
        assertTrue(login.findViewById(R.id.pass_word_view).isEnabled());
        assertTrue(login.findViewById(R.id.login_view).isEnabled());
        assertTrue(AppStart.texts(login).contains("Log in"));
    }

    /** A build whose settings have the guide shows it at the first start; a swipe on from its last page opens one login screen. */
    @Test
    public void guideEndsInOneLoginScreen() {
        ATCompileUtil.ATGlobal.HAS_GUIDE = true;
        try {
            Activity guide = start.launch();
            assertTrue(guide instanceof GuideActivity);
            ((ViewGroup) guide.findViewById(com.quaviro.sled.R.id.ll)).getChildAt(1).performClick();
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 4; i++)
                guide.findViewById(com.quaviro.sled.R.id.viewpager).dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i,
                        i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 300 - 60 * i, 200, 0));
            start.waitFor(() -> start.front() instanceof LoginActivity);
            start.step();
            assertEquals(1, start.screens.stream().filter(screen -> screen.get() instanceof LoginActivity).count());
        } finally {
            ATCompileUtil.ATGlobal.HAS_GUIDE = false;
        }
    }

    @Test
    public void loginWithNameAndPasswordOpensTheMainScreen() throws Exception {
        start.launch();
        MainActivity main = start.loginAs("alice", "alice123");
        assertEquals("Alice Chen", ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName());
        assertFalse(SharedPrefManager.getInstance(start.app).isEmptyAccessToken());
        assertEquals(1, HttpRequestClient.getDeviceStatus()); // this device is bound to her now
        assertTrue(((ViewGroup) main.findViewById(R.id.tab_menu_layout)).getChildCount() > 0);
    }

    @Test
    public void startWithASavedSessionShowsTheMainScreen() {
        start.launch();
        start.loginAs("alice", "alice123");
        Activity main = start.restart();
        assertTrue(main instanceof MainActivity);
        assertEquals("u-alice", ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        assertTrue(((ViewGroup) main.findViewById(R.id.tab_menu_layout)).getChildCount() > 0);
    }
}
