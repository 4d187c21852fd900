package com.quaviro.sled;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.quaviro.sled.activity.LoginActivity;
import com.quaviro.sled.activity.MainActivity;
import com.quaviro.sled.activity.WelcomeActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.R;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.module.ContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.Client;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.Backend;

/**
 * The program's start for tests, in its host: Robolectric has created BGApplication (the manifest's
 * application) through its lifecycle; this starts the backend stand-in, points the app's own
 * settings at it (the server config address a user enters on the login screen, and the three
 * addresses no server config names), launches WelcomeActivity as the launcher does and opens each
 * screen the running screens start, passing results back, while the main looper and the
 * background threads run. {@link #loginAs} types into the login screen and presses its button.
 */
public class AppStart {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Backend backend;
    /** The open screens, oldest first; the last one is in front. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    final List<Object[]> callers = new ArrayList<>();
    Activity lastOpened;

    /** The server's port, the same from start to start (the code builds some of its addresses once a process). */
    static int port;

    public AppStart() throws Exception {
        backend = new Backend().start(port);
        port = java.net.URI.create(backend.configUrl()).getPort();
        // As the server address screen does: the address is saved and the server's config loaded.
        ServerConfigManager.saveServerConfigUrl(backend.configUrl());
        try {
            ServerConfigManager.loadRemote();
        } catch (Throwable e) {
            throw new Exception(e);
        }
        ATCompileUtil.HOME_SERVER_URL = backend.url("home") + "/";
        ATCompileUtil.HOME_SERVER_IMG_URL = backend.url("home");
        ATCompileUtil.TIMES_CONTACTS_URL = backend.url("contacts") + "/";
        // The host runs every test in one process: no session is left in memory from another test,
        // and the modules' APIs are set up for this start's application, as in a new process, whose
        // unified search gets each module's sections once.
        restoreSession();
        try {
            Field sections = UnitySearchFragment.class.getDeclaredField("searchAdapterFactories");
            sections.setAccessible(true);
            ((List<?>) sections.get(null)).clear();
            // the language the app keeps in memory goes with the process (the language test changes it),
            com.quaviro.sled.util.UITools.mCurLocale = null;
            // the animation library's running animations go with it too: one that another test left running
            // (its next frame dropped with that test's queue) stops every later animation of the thread
            com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
            // the download manager lists the app downloads of this run only (another test's failed one is not this one's)
            com.quaviro.sled.app.DownloadManager.getInstance().getDownloadContextHistoryList().clear();
            // and the contact-permission service is made again for this start's server
            Field permission = com.quaviro.sled.action.ContactPermissionAction.class.getDeclaredField("instance");
            permission.setAccessible(true);
            permission.set(null, null);
            // as is the chat's voice player, for this start's app (its settings and audio)
            Field voice = com.quaviro.sled.utils.ChatVoicePlayer.class.getDeclaredField("instance");
            voice.setAccessible(true);
            voice.set(null, null);
            // and the recorded voice's, made again for this start's app
            Field recorded = com.quaviro.sled.leaderbulletin.MediaVoice.class.getDeclaredField("instance");
            recorded.setAccessible(true);
            recorded.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppInit.initModule();
        // The user allows what the app asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    public void stop() {
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
        // As when the process ends: no message link client is left connecting to this test's server, or
        // to the next test's as the same device (a client told to stop stops 3 s later).
        try {
            Method stop = Client.class.getDeclaredMethod("changeState", Client.State.class);
            stop.setAccessible(true);
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (thread instanceof Client) {
                    stop.invoke(thread, Client.State.Stop);
                    thread.join(10000);
                }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        backend.stop();
        // nor a session in memory: the next start's application would take it for a signed-in user and set its
        // services up again in the background, on the bundled addresses, while that test loads its server's.
        AuthManager.setLoginInfo(null);
    }

    /** Taps the launcher icon and runs until a screen past the welcome screen is in front. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelcomeActivity.class);
        open(intent, -1);
        waitFor(() -> !(front() instanceof WelcomeActivity));
        return front();
    }

    /**
     * The next start of the program: the screens close and the session held in memory is gone, as
     * when the process ends; the saved session is restored as a new process restores it (AuthManager's
     * class loading), and the launcher icon is tapped again.
     */
    public Activity restart() {
        // a session's next start signs in by itself only once its base data is in
        if (ModuleApiManager.getAuthApi().isLogin()) {
            String user = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
            waitFor(() -> ModuleApiManager.getContactApi().hasBaseData(user));
        }
        for (ActivityController<? extends Activity> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        restoreSession();
        return launch();
    }

    /** What a new process has: no session in memory, and AuthManager reading this app's saved one. */
    void restoreSession() {
        try {
            Field spm = AuthManager.class.getDeclaredField("spm");
            spm.setAccessible(true);
            spm.set(null, SharedPrefManager.getInstance(app));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AuthManager.setLoginInfo(null);
        // nor a base data sync of the ended process still writing in the databases: without the
        // session it stops at its next step.
        Thread syncEnded = new Thread(() -> { synchronized (ContactApi.SYNC_LOCK) {} });
        syncEnded.start();
        waitFor(() -> !syncEnded.isAlive());
        // nor a database in another test's files: they open in this test's, as at a process start.
        if (ActiveAndroid.isInitialized()) ActiveAndroid.dispose();
        FlowManager.destroy();
        AppInit.initGlobalDb(app);
        AuthManager.tryAutoLogin(false);
    }

    /** From the login screen: types the name and password, presses the button, runs until the main screen shows. */
    public MainActivity loginAs(String user, String password) {
        LoginActivity login = (LoginActivity) front();
        ((TextView) login.findViewById(R.id.user_name_view)).setText(user);
        ((TextView) login.findViewById(R.id.pass_word_view)).setText(password);
        login.findViewById(R.id.login_view).performClick();
        waitFor(() -> front() instanceof MainActivity);
        return (MainActivity) front();
    }

    /** Signs out from the Me tab, in the app's language, once the session's requests have ended, and signs in as the user. */
    public MainActivity signInAs(String user, String password) {
        settle();
        tap(app.getString(R.string.start_tab_myself));
        tapInto(app.getString(R.string.entry_log_out));
        // as a user who looks at the login screen a moment: a request that the sign-out cut off, refused a token,
        // signs out again, and the sign-in typed meanwhile with it
        waitFor(AppStart::requestsEnded);
        return loginAs(user, password);
    }

    /**
     * Runs until the session's base data sync has ended and no request is on its way, as a user who stays a moment:
     * a request that a sign-out cuts off has the app refresh its token, which signs out the next sign-in too.
     */
    public void settle() {
        String user = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        Thread syncEnded = new Thread(() -> { synchronized (ContactApi.SYNC_LOCK) {} });
        syncEnded.start();
        waitFor(() -> ModuleApiManager.getContactApi().hasBaseData(user) && !syncEnded.isAlive() && requestsEnded());
    }

    /** No request on its way: none in the app's client, and no thread in the app's request or token calls (a request first signs in again, by another client). */
    static boolean requestsEnded() {
        if (com.quaviro.sled.httpclient.CMOkHttpClientFactory.getGlobalOkHttpClient().dispatcher().runningCallsCount() > 0) return false;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(com.quaviro.sled.httpclient.HttpRequestClient.class.getName())) return false;
        return true;
    }

    public Activity front() {
        for (int i = screens.size() - 1; i >= 0; i--)
            if (!screens.get(i).get().isFinishing()) return screens.get(i).get();
        return null;
    }

    /** Runs the main looper, with the background threads, until the condition holds (a minute at most: the machine may be busy). */
    public void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1200; i++) {
            step();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("timed out; in front: " + front() + "\n" + texts(front()));
    }

    /** One turn: due tasks run, started screens open, finished ones close and hand back their result. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ShadowActivity.IntentForResult started;
        List<ShadowActivity.IntentForResult> all = new ArrayList<>();
        // the started screens are kept for the whole process: asked through the last screen opened, they are
        // found also when the screen that started one has closed with all the others
        while (lastOpened != null && (started = shadowOf(lastOpened).getNextStartedActivityForResult()) != null)
            all.add(0, started);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        for (ShadowActivity.IntentForResult s : all) open(s.intent, s.requestCode);
        ActivityController<? extends Activity> top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            Activity activity = screen.get();
            if (!activity.isFinishing()) continue;
            screens.remove(screen);
            screen.pause().stop().destroy();
            for (Object[] c : callers)
                if (c[1] == activity) shadowOf((Activity) c[0]).callOnActivityResult((Integer) c[2],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // The screen that comes back to the front is resumed, as when the user returns to it.
        if (!screens.isEmpty() && !screens.contains(top)) screens.get(screens.size() - 1).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info == null) return;
                name = info.activityInfo.name;
            }
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity caller = front();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        lastOpened = screen.get();
        if (requestCode >= 0 && caller != null) callers.add(new Object[]{caller, screen.get(), requestCode});
        screen.setup();
    }

    /** The texts the screen shows, one a line (its visible text views, in tree order). */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        if (activity != null) texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence s = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (s == text.getText() && text.getTransformationMethod() != null)
                s = text.getTransformationMethod().getTransformation(s, text);
            if (s != null && s.length() > 0) sb.append(s).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), sb);
    }

    /* Steps through the entries: what a user taps, by the text it shows. */

    /** Runs until the screen in front shows the text, then taps it (a main-screen tab by its title, a menu
     * row, a button): the clickable view that holds the text, or the switch beside it; then runs a turn. */
    public void tap(String text) {
        target(text).performClick();
        step();
    }

    /** Whether the switch beside the text (see tap) is on. */
    public boolean switchedOn(String text) {
        return ((android.widget.CompoundButton) target(text)).isChecked();
    }

    View target(String text) {
        View view = waitShown(text);
        for (; !view.isClickable(); view = (View) view.getParent()) {
            View toggle = view instanceof ViewGroup ? shown(view, null) : null;
            if (toggle != null) view = toggle;
            if (toggle != null || !(view.getParent() instanceof View)) break;
        }
        return view;
    }

    /** Taps the text (see tap) and runs until another screen is in front, which it returns. */
    public Activity tapInto(String text) {
        Activity from = front();
        tap(text);
        waitFor(() -> front() != from);
        return front();
    }

    /** The shown view with the text, or for null the shown switch (a CompoundButton), in tree order. */
    static View shown(View view, String text) {
        if (!view.isShown()) return null;
        if (text == null ? view instanceof android.widget.CompoundButton
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Runs until the screen in front shows the text, then presses and lifts a finger on its middle, through the
     * window (for the views that hear touches rather than clicks: the desktops' grid cells); then runs a turn. */
    public void touch(String text) {
        touch(waitShown(text));
    }

    /** Presses and lifts a finger on the middle of the view (see touch(text)). */
    public void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        step();
    }

    /** Runs until the screen in front shows the text; its view. */
    View waitShown(String text) {
        View[] found = {null};
        waitFor(() -> (found[0] = shown(front().getWindow().getDecorView(), text)) != null);
        return found[0];
    }
}
