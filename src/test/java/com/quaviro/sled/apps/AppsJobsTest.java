package com.quaviro.sled.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.quaviro.app.remote.PullAppCacheService;
import com.quaviro.sled.AppStart;
import com.quaviro.sled.app.AppUtil;
import com.quaviro.sled.app.AppVersionChecker;
import com.quaviro.sled.app.DownloadAppTaskNotification;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.ChatFragmentActivity;
import com.quaviro.sled.contact.ContactJobsTest;
import com.quaviro.sled.fragment.SignInMainFragment;
import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.model.AppModel;
import com.quaviro.sled.model.EventBean;
import com.quaviro.sled.model.FileBrowseModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.action.ScheduleLocalStore;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.view.DragGridView;

import com.artifex.mupdfdemo.MuPDFReaderView;

import bingo.link.appcontainer.AppContainerApi;
import bingo.link.appcontainer.LinkAppContainerInit;
import bingo.link.appcontainer.activity.LinkAppActivity;
import bingo.touch.link.activity.BingoTouchLinkActivityForTaskAffinity;
import bingo.touch.link.activity.BingoTouchLinkActivity_N1;
import bingo.touch.link.activity.BingoTouchLinkActivity_N2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipFile;

/** The service hall, the app market and action links, from the logged-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {
    AppStart start;
    BaseActivity main;

    @Before
    public void setUp() throws Throwable {
        start = new AppStart();
        newContainer();
        start.launch();
        main = start.loginAs("alice", "alice123");
    }

    /**
     * As in a new process: the app container is set up again, for this start's application and databases,
     * and the shared files' roots are found again in this start's folders.
     */
    public static void newContainer() throws ReflectiveOperationException {
        Field isInit = LinkAppContainerInit.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        start.stop();
    }

    /** An [OpenUrl] action link, through the discovery module as a scanned code or a message hands it on, opens the web view on the page. */
    @Test
    public void openUrlActionOpensTheWebView() throws Exception {
        String url = start.backend.configUrl() + "/web/about.html";
        assertTrue(ModuleApiManager.getDiscoveryApi().isAction("[OpenUrl]\nurl=" + url));
        ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenUrl]\ntitle=About\nurl=" + url, null);
        start.waitFor(() -> start.front() instanceof LinkWebviewActivity);
        LinkWebviewActivity web = (LinkWebviewActivity) start.front();
        start.waitFor(() -> url.equals(lastUrl(web)));
        // the user's token goes with a page of a domain that needs the sign-in, not with a link to another server
        assertTrue(shadowOf(find(web.getWindow().getDecorView())).getLastAdditionalHttpHeaders().containsKey("Authorization"));
        String outside = "http://localhost:" + Uri.parse(url).getPort() + "/web/about.html";
        ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenUrl]\ntitle=About\nurl=" + outside, null);
        start.waitFor(() -> outside.equals(lastUrl(start.front())));
        assertFalse(shadowOf(find(start.front().getWindow().getDecorView())).getLastAdditionalHttpHeaders().containsKey("Authorization"));
    }

    /**
     * The hall's web app (its Portal row) opens in the web view; its server is a domain that the system configuration
     * (synced at sign-in) says needs the sign-in, so the SSO cookies are set before the page loads and its first
     * request carries the session. A page refused later (the view lost them) sends the view to refresh them.
     */
    @Test
    public void webAppSignsInThroughTheSsoCookies() throws Exception {
        String url = start.backend.configUrl() + "/web/portal.html";
        openHall();
        start.tap("Portal");
        start.waitFor(() -> start.front() instanceof LinkWebviewActivity && url.equals(lastUrl((LinkWebviewActivity) start.front())));
        WebView view = find(start.front().getWindow().getDecorView());
        HttpURLConnection page = pageRequest(url);
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("Welcome Alice"));
        CookieManager.getInstance().removeAllCookies(null);
        page = pageRequest(url);
        assertEquals(401, page.getResponseCode());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location"));
        start.waitFor(() -> CookieManager.getInstance().getCookie(url) != null);
        page = pageRequest(url);
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("Welcome Alice"));
        // its options open the menu, whose Copy link copies the page's address; its close closes it
        Activity web = start.front();
        start.tap("More");
        start.tap("Copy link");
        assertEquals(url + " ", ((android.content.ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // its Share to chat sends Bob the page as a link
        com.quaviro.message.ChatPeer bob = new com.quaviro.message.ChatPeer(start.backend, "bob", "bob123");
        start.tap("More");
        start.tap("Share to chat");
        for (String step : new String[]{"Organisation", "Acme Trading Ltd", "Development", "Bob Li", "OK(1)"}) {
            start.waitFor(() -> AppStart.texts(start.front()).contains(step));
            com.quaviro.message.ChatPeer.click(start.front(), step);
        }
        start.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        com.quaviro.message.ChatPeer.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        org.json.JSONObject[] got = new org.json.JSONObject[1];
        start.waitFor(() -> (got[0] = bob.take(3)) != null);
        assertTrue(com.quaviro.message.ChatPeer.content(got[0]).contains(url));
        bob.close();
        start.waitFor(() -> start.front() == web);
        start.tap("Close");
        start.waitFor(web::isFinishing);
    }

    /** The request the web view makes for a page, with the cookies it holds for the page's address. */
    static HttpURLConnection pageRequest(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) c.setRequestProperty("Cookie", cookies);
        c.setInstanceFollowRedirects(false);
        return c;
    }

    /**
     * [OpenChat], [StartCheckin] and [OpenApp] action links open the chat with the user (the hall's Help Desk row),
     * the check-in aimed at him (as a message hands it on) and the installed app's container on its entry page (the hall's Notices tile).
     */
    @Test
    public void otherActionLinksOpenTheirScreens() throws Exception {
        ModuleApiManager.getDiscoveryApi().invoke(main, "[StartCheckin]\ntargetType=1\ntargetId=bob", null);
        start.waitFor(() -> SignInMainFragment.class.equals(start.front().getIntent().getSerializableExtra("class")));
        List<?> to = (List<?>) start.front().getIntent().getSerializableExtra("checkinUser");
        assertEquals("bob", ((SelectorModel) to.get(0)).getId());
        start.front().finish();

        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD").finish();
        start.front().finish();
        Activity hall = openHall();
        start.tap("Help Desk");
        start.waitFor(() -> start.front() instanceof ChatFragmentActivity);
        assertEquals("u-bob", start.front().getIntent().getStringExtra("talkWithId"));
        assertEquals(1, start.front().getIntent().getIntExtra("talkWithType", 0));
        start.front().finish();
        start.waitFor(() -> start.front() == hall);
        // the service's tile opens it, touched on its middle as well as on its name
        View tile = withText(hall.getWindow().getDecorView(), "Notices");
        while (!(tile.getParent() instanceof DragGridView)) tile = (View) tile.getParent();
        start.touch(tile);
        start.waitFor(() -> start.front() instanceof LinkAppActivity);
        assertEquals("notice", start.front().getIntent().getStringExtra("code"));
        assertEquals("index.html", start.front().getIntent().getStringExtra("enterPoint"));
        // the app module opens its installed entry page in the container's web view
        start.waitFor(() -> String.valueOf(lastUrl(start.front())).contains("/apps/notice/1/index.html?"));
    }

    /**
     * The service hall's favourites come from the server, and a service added to them and one removed follow on the desktop, where Add adds an offered one;
     * those added and removed on Home's More screen are kept by the server for the next sign-in.
     */
    @Test
    public void serviceHallFavouritesAreAddedAndRemoved() throws Exception {
        assertTrue(off(() -> ModuleApiManager.getDiscoveryApi().syncService()));
        assertEquals(3, ServiceModel.getAllList().size());
        assertEquals("[Notices]", names(ServiceModel.getFavoriteList()).toString());

        assertTrue(off(() -> {
            ModuleApiManager.getDiscoveryApi().favoriteServiceRemote("s-portal", true);
            ModuleApiManager.getDiscoveryApi().favoriteServiceRemote("s-notice", false);
            return ModuleApiManager.getDiscoveryApi().syncService();
        }));
        assertEquals("[Portal]", names(ServiceModel.getFavoriteList()).toString());

        openHall();
        // the desktop holds the favourites; the others are offered below it to add
        start.waitFor(() -> start.front() != main && AppStart.texts(start.front()).contains("Portal\nAdd more\n"));
        String more = AppStart.texts(start.front()).split("Add more\n")[1];
        assertTrue(more, more.contains("Notices") && more.contains("Help Desk") && !more.contains("Portal"));
        // Add on an offered row puts that service in the favourites on the server (its request runs on its own thread)
        tap(start.front().getWindow().getDecorView(), "Add");
        int syncs = 0;
        do assertTrue(off(() -> ModuleApiManager.getDiscoveryApi().syncService()));
        while (!names(ServiceModel.getFavoriteList()).contains("Notices") && ++syncs < 20);
        assertEquals("[Portal, Notices]", names(ServiceModel.getFavoriteList()).toString());

        // Home's More screen: carol adds two services to her Home and takes one off again; signed in again, Home and the hall show what she left
        start.front().finish();
        main = start.signInAs("carol", "carol123");
        start.tap("Home");
        Activity apps = start.tapInto("More");
        View categories = apps.findViewById(com.quaviro.sled.home.R.id.activity_apps_category_list);
        // Edit once the sections show, as a user sees them: it puts only the sections already there in edit mode
        start.waitFor(() -> withText(categories, "Portal") != null && withText(categories, "Help Desk") != null);
        start.tap("Edit");
        badge(categories, "Portal", "s-portal", true);
        badge(categories, "Help Desk", "s-helpdesk", true);
        badge(apps.findViewById(com.quaviro.sled.home.R.id.activity_gov_info_column_manger_self_column2), "Portal", "s-portal", false);
        start.tap("Complete");
        start.waitFor(() -> start.front() == main);
        main = start.signInAs("carol", "carol123");
        start.tap("Home");
        start.waitFor(() -> AppStart.texts(start.front()).contains("More notices\nHelp Desk\nMore\n"));
        openHall();
        start.waitFor(() -> AppStart.texts(start.front()).contains("Search apps\nHelp Desk\nAdd more\n"));
    }

    /** Taps the add or remove badge of the app's cell in the part of the More screen, and waits until carol's favourites at the server have it or not. */
    void badge(View part, String app, String serviceId, boolean added) {
        View cell = withText(part, app);
        while (cell.findViewById(com.quaviro.sled.home.R.id.app_item_view_del) == null) cell = (View) cell.getParent();
        cell.findViewById(com.quaviro.sled.home.R.id.app_item_view_del).performClick();
        start.waitFor(() -> {
            try {
                String mine = ContactJobsTest.asUser(start.backend, "carol", "carol123", "appapi/v2/es/favorited", null);
                return mine.contains("\"id\":\"" + serviceId + "\"") == added;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** [OpenApp] for a built-in app of the assets, as a message hands it on, installs it from its package, records it and opens its page in the container. */
    @Test
    public void builtinAppOpensItsPage() throws Exception {
        ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenApp]\nappCode=guide", null);
        start.waitFor(() -> String.valueOf(lastUrl(start.front())).contains("/apps/guide/1/index.html?"));
        assertEquals("User Guide", AppModel.getByCode("guide").getName());
    }

    /** Apps opened in tasks of their own: one whose screen a rotation recreates keeps its task when a fourth needs one. */
    @Test
    public void recreatedAppKeepsItsTask() throws Exception {
        com.quaviro.sled.atcompile.ATCompileUtil.ATApp.TASK_AFFINITY_ENABLE = true;
        try {
            for (int i = 1; i <= 3; i++) {
                ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenApp]\nappCode=guide\nisRunOnTaskAffinity=1", null);
                int opened = i;
                start.waitFor(() -> start.screens.stream().filter(s -> s.get() instanceof BingoTouchLinkActivityForTaskAffinity).count() == opened);
            }
            Activity n1 = start.screens.stream().filter(s -> s.get() instanceof BingoTouchLinkActivity_N1).findFirst().get().recreate().get();
            Activity n2 = start.screens.stream().filter(s -> s.get() instanceof BingoTouchLinkActivity_N2).findFirst().get().get();
            Activity last = start.front();
            ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenApp]\nappCode=guide\nisRunOnTaskAffinity=1", null);
            start.waitFor(() -> start.front() != last && start.front() instanceof BingoTouchLinkActivityForTaskAffinity);
            assertTrue(n2.isFinishing() && !n1.isFinishing());
        } finally {
            com.quaviro.sled.atcompile.ATCompileUtil.ATApp.TASK_AFFINITY_ENABLE = false;
        }
    }

    /** My apps: an app installed from the market shows on the app desktop, and a tap on it opens it in its container. */
    @Test
    public void appDesktopListsAndOpensAnInstalledApp() throws Exception {
        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD").finish();
        start.front().finish();
        start.tapInto("App desktop");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notice Board\nMore\n"));
        start.touch("Notice Board");
        start.waitFor(() -> start.front() instanceof LinkAppActivity && "notice".equals(start.front().getIntent().getStringExtra("code")));
    }

    /** The service hall's categories screen (its Add more tile) lists the server's categories with their service counts; a category opened lists its services. */
    @Test
    public void serviceHallCategoriesListTheirServices() throws Exception {
        openHall();
        start.touch("Add more");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Work\n2\nHelp desk\nHelp\n1\n"));
        tap(start.front().getWindow().getDecorView(), "Work");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notices") && AppStart.texts(start.front()).contains("Portal"));
        assertFalse(AppStart.texts(start.front()).contains("Help Desk"));
    }

    /**
     * The home page, a main-screen tab, shows the server's banner with its picture, notice, the user's to-do counts and
     * favourite services; a notice opens its page, by its preview address with the user's token or its attachment's; the
     * banner and More notices open the index app's pages. (One test: the page's handler address is fixed at its first use.)
     */
    @Test
    @Config(shadows = RealViewAnimator.class)
    public void homePageShowsTheServersNoticesTasksAndFavourites() throws Exception {
        // the user keeps the schedule out of the phone's calendar, which the page would sync it into
        new ScheduleLocalStore().setScheduleSettingEnable(start.app, false);
        SyncEnd favourites = new SyncEnd();
        EventBus.getDefault().register(favourites);
        try {
            start.tap("Home");
            start.waitFor(() -> favourites.heard
                    && AppStart.texts(start.front()).matches("(?s)Check in\nSummer outing\n.*3\n2\n(Office closed on Friday|New canteen menu|Office move plan|Parking rules)\nMore notices\nNotices\n.*"));
        } finally {
            EventBus.getDefault().unregister(favourites);
        }
        ImageView picture = main.findViewById(com.quaviro.sled.home.R.id.img_item);
        start.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        Bitmap served = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(served.getWidth(), 2 * served.getHeight());
        opensNotice("Office closed on Friday", "/home/Preview.aspx?id=n-2&accessToken="
                + SharedPrefManager.getInstance(start.app).getAccessToken().token, "The office is closed for the holiday");
        opensNotice("New canteen menu", "/home/Upload/n-3.html", "Soups and salads from Monday");
        // a PDF attachment opens in the file reader on the file the server keeps, its two pages shown one after the other;
        // one the server doesn't hold is refused, and the reader says so and offers it again
        Activity reader = start.tapInto("Office move plan");
        start.waitFor(() -> find(reader.getWindow().getDecorView(), MuPDFReaderView.class) != null);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/stubs/server/move-plan.pdf").toPath()),
                Files.readAllBytes(FileBrowseModel.getByUri(reader.getIntent().getStringExtra("uri")).getFile().toPath()));
        MuPDFReaderView pages = find(reader.getWindow().getDecorView(), MuPDFReaderView.class);
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getDisplayedView()).getDrawable()).getBitmap();
        start.touch(pages);
        start.waitFor(() -> AppStart.texts(reader).contains("1 / 2"));
        swipe(pages);
        start.waitFor(() -> AppStart.texts(reader).contains("2 / 2"));
        assertFalse(first.sameAs(((BitmapDrawable) ((ImageView) pages.getDisplayedView()).getDrawable()).getBitmap()));
        reader.finish();
        start.waitFor(() -> start.front() == main);
        Activity refused = start.tapInto("Parking rules");
        start.waitFor(() -> AppStart.texts(refused).contains("parking-rules.pdf\nCould not prepare the download\nDownload again"));
        assertEquals(404, ((HttpURLConnection) new URL(refused.getIntent().getStringExtra("uri")).openConnection()).getResponseCode());
        refused.finish();
        start.waitFor(() -> start.front() == main);
        // the banner and More notices open the server's index app, from the market: its details page for the banner's
        // news, whose request (played here: the host runs no scripts) finds that news, and its notice list
        Activity details = start.tapInto("Summer outing");
        start.waitFor(() -> String.valueOf(lastUrl(details)).contains("/apps/com.quaviro.index/1/html/news_or_notice_details.html?"));
        Uri page = Uri.parse(lastUrl(details));
        assertEquals("n-1", page.getQueryParameter("NBizFormID"));
        HttpURLConnection news = (HttpURLConnection) new URL(start.backend.url("home") + "/Ashx/MobileInterfaceHandler.ashx?action=O0161").openConnection();
        news.setDoOutput(true);
        news.getOutputStream().write(("args=" + URLEncoder.encode("{\"ITop\":100,\"PublishColumnID\":\"" + page.getQueryParameter("PublishColumnID") + "\"}", "UTF-8")).getBytes());
        assertTrue(new String(news.getInputStream().readAllBytes()).contains("\"id\":\"n-1\",\"publishColumnID\":\"1\",\"title\":\"Summer outing\""));
        details.finish();
        Activity list = start.tapInto("More notices");
        start.waitFor(() -> String.valueOf(lastUrl(list)).contains("/apps/com.quaviro.index/1/html/news_and_notice_list.html?"));
    }

    /** Taps the notice once it shows: the web view opens the address, where the server answers with the notice. */
    void opensNotice(String title, String address, String text) throws Exception {
        Activity web = start.tapInto(title);
        String url = start.backend.configUrl() + address;
        start.waitFor(() -> url.equals(lastUrl(web)));
        assertTrue(new String(pageRequest(url).getInputStream().readAllBytes()).contains(text));
        web.finish();
        start.waitFor(() -> start.front() == main);
    }

    /** Hears the end of the favourites' sync that the home page runs in the background. */
    public static class SyncEnd {
        volatile boolean heard;

        @Subscribe
        public void on(EventBean end) {
            heard = true;
        }
    }

    /**
     * The market lists the apps, its banner opening the app's details; an app downloaded from its details is installed from the server's package,
     * recorded and opens its page; updated when a newer version is served, it opens the new version's page; and it is uninstalled.
     */
    @Test
    public void marketAppIsInstalledUpdatedAndUninstalled() throws Exception {
        openMarket();
        start.waitFor(() -> AppStart.texts(start.front()).contains("Weather\n"));
        // its first banner, the Notice Board's, opens that app's details, closed once they show its pictures
        Activity market = start.front();
        ViewGroup banners = market.findViewById(com.quaviro.sled.appmarket.R.id.hot_viewpager);
        start.waitFor(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notices of the company")
                && shadowOf((View) start.front().findViewById(com.quaviro.sled.appmarket.R.id.capture_view)).getOnTouchListener() != null);
        start.front().finish();
        start.waitFor(() -> start.front() == market);
        Activity detail = installed("Notice Board", "notice", "1.0", "DOWNLOAD");
        detail.findViewById(com.quaviro.sled.appmarket.R.id.button).performClick();
        start.waitFor(() -> String.valueOf(lastUrl(start.front())).contains("/apps/notice/1/index.html?"));
        // the opened app's version is checked with the server
        start.waitFor(() -> PullAppCacheService.getInstance().getCacheApp("notice") != null);
        start.front().finish();
        // a newer version served: the details offer the update, whose pages then open, the container offering it no more
        start.backend.apps.publish("notice", 2, null);
        detail.finish();
        Activity updated = installed("Notice Board", "notice", "2.0", "UPDATE");
        updated.findViewById(com.quaviro.sled.appmarket.R.id.button).performClick();
        start.waitFor(() -> String.valueOf(lastUrl(start.front())).contains("/apps/notice/2/index.html?"));
        start.front().finish();
        // uninstalled, as the app desktop's trash does: the record and the pages are gone
        File pages = AppContainerApi.getInstallDir(AppModel.getByCode("notice"));
        boolean[] done = {false};
        AppUtil.uninstall((BaseActivity) updated, AppModel.getByCode("notice"), () -> done[0] = true);
        start.waitFor(() -> done[0]);
        assertNull(AppModel.getByCode("notice"));
        assertFalse(pages.exists());
    }

    /** The notification of a running download opens the download manager, which lists the app downloads, the running and the finished. */
    @Test
    public void downloadManagerListsTheAppDownloads() throws Exception {
        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD").finish();
        Activity detail = downloading(details("Weather", "3.0", "DOWNLOAD"));
        Notification running = shadowOf((NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DownloadAppTaskNotification.NTF_ID);
        assertEquals("1 apps are downloading", running.extras.getString(Notification.EXTRA_TITLE));
        detail.startActivity(shadowOf(running.contentIntent).getSavedIntent());
        // the running one is listed, and its row follows it to its end (the app recorded)
        start.waitFor(() -> AppModel.getByCode("weather") != null
                && AppStart.texts(start.front()).matches("(?s).*Downloaded \nWeather\n.*Downloaded \nNotice Board\n.*"));
    }

    /** A download the server no longer serves (a newer version replaced its package) fails: its notification goes, and the download manager opened from it lists it failed, to be tried again or deleted. */
    @Test
    public void failedDownloadIsOfferedAgainInTheManager() throws Exception {
        openMarket();
        Activity detail = details("Notice Board", "1.0", "DOWNLOAD");
        start.backend.apps.publish("notice", 2, null);
        downloading(detail);
        NotificationManager notices = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
        detail.startActivity(shadowOf(shadowOf(notices).getNotification(DownloadAppTaskNotification.NTF_ID).contentIntent).getSavedIntent());
        start.waitFor(() -> AppStart.texts(start.front()).contains("Download error\nNotice Board\nContinue\nDelete\n"));
        assertNull(shadowOf(notices).getNotification(DownloadAppTaskNotification.NTF_ID));
    }

    /** An update that fails so (its package replaced meanwhile) offers the update again on the app's details. */
    @Test
    public void failedUpdateIsOfferedAgain() throws Exception {
        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD").finish();
        start.backend.apps.publish("notice", 2, null);
        Activity update = details("Notice Board", "2.0", "UPDATE");
        start.backend.apps.publish("notice", 3, null);
        downloading(update);
        NotificationManager notices = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
        start.waitFor(() -> shadowOf(notices).getNotification(DownloadAppTaskNotification.NTF_ID) == null);
        assertTrue(AppStart.texts(update), AppStart.texts(update).contains("2.0\nUPDATE\n"));
    }

    /** Clearing apps, from the settings' clear-cache screen: the installed app checked and removed is gone, its record and its pages. */
    @Test
    public void clearingAppsRemovesTheCheckedApp() throws Exception {
        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD").finish();
        File pages = AppContainerApi.getInstallDir(AppModel.getByCode("notice"));
        start.front().finish();
        start.tap("Me");
        start.tapInto("Clear cache");
        start.tap("Remove apps");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notice Board\n"));
        Activity clear = start.front();
        // with nothing checked, removing asks nothing
        int dialogs = ShadowDialog.getShownDialogs().size();
        clear.findViewById(com.quaviro.sled.appmarket.R.id.delete_view).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        tap(clear.getWindow().getDecorView(), "Notice Board");
        clear.findViewById(com.quaviro.sled.appmarket.R.id.delete_view).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove");
        start.waitFor(() -> !AppStart.texts(clear).contains("Notice Board\n"));
        assertNull(AppModel.getByCode("notice"));
        assertFalse(pages.exists());
    }

    /** The app version check finds a newer version of an installed app on the server, which the discovery screen marks on the market's entry. */
    @Test
    public void versionCheckFindsANewerVersion() throws Exception {
        openMarket();
        installed("Notice Board", "notice", "1.0", "DOWNLOAD");
        off(() -> { AppVersionChecker.getInstance().load(); return null; });
        assertEquals("", ModuleApiManager.getAppApi().getNewAppNum());
        start.backend.apps.publish("notice", 2, null);
        // the checker loads on its own thread too: one of its loads begun before may answer after the next
        for (int i = 0; i < 3 && !".".equals(ModuleApiManager.getAppApi().getNewAppNum()); i++)
            off(() -> { AppVersionChecker.getInstance().load(); return null; });
        assertEquals(".", ModuleApiManager.getAppApi().getNewAppNum());
    }

    /** Version codes are compared part by part as numbers, so 10.0 is newer than an installed 9.0. */
    @Test
    public void versionCheckFindsATwoDigitVersionNewer() throws Exception {
        start.backend.apps.publish("notice", 9, null);
        openMarket();
        installed("Notice Board", "notice", "9.0", "DOWNLOAD");
        start.backend.apps.publish("notice", 10, null);
        for (int i = 0; i < 3 && !".".equals(ModuleApiManager.getAppApi().getNewAppNum()); i++)
            off(() -> { AppVersionChecker.getInstance().load(); return null; });
        assertEquals(".", ModuleApiManager.getAppApi().getNewAppNum());
    }

    /** A newer release of the program, announced by the server, offers the upgrade; taken, the package downloads and goes to the installer. */
    @Test
    public void programUpgradeIsOfferedAndDownloaded() throws Exception {
        start.backend.apps.releaseProgram(75);
        start.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Check for updates".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the download runs on its own thread and ends in the installer (no AppStart turn: it would take that screen)
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = null;
        for (int i = 0; i < 1200 && (install = shadowOf(start.app).peekNextStartedActivity()) == null; i++) Thread.sleep(50);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "download/link-75.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("release.txt") != null);
        }
    }

    /** Opens the app market from the main screen (Discover → App store), and waits for its list. */
    void openMarket() throws Exception {
        start.tap("Discover");
        start.tapInto("App store");
        start.waitFor(() -> AppStart.texts(start.front()).contains("Notice Board\n"));
    }

    /** Opens the service hall from the main screen (Discover → Service hall) and taps away its guide, shown at a user's first visit. */
    Activity openHall() {
        start.tap("Discover");
        Activity hall = start.tapInto("Service hall");
        start.touch("Press and hold a service to move it or take it off your desktop");
        return hall;
    }

    /** The served version, downloaded from the app's details, is installed (unpacked, recorded) and the details then offer to open it. */
    Activity installed(String name, String code, String version, String offer) throws Exception {
        Activity detail = downloading(details(name, version, offer));
        start.waitFor(() -> AppStart.texts(detail).contains(version + "\nOPEN\n"));
        assertEquals(version, AppModel.getByCode(code).getVersionCode());
        File page = new File(AppContainerApi.getInstallDir(AppModel.getByCode(code)), "index.html");
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("version " + version));
        return detail;
    }

    /** Opens the app's details from the market's list in front; they offer the served version with the given button. */
    Activity details(String name, String version, String offer) {
        tap(start.front().getWindow().getDecorView(), name);
        start.waitFor(() -> AppStart.texts(start.front()).contains(version + "\n" + offer + "\n"));
        return start.front();
    }

    /**
     * Taps the details' button: the download starts in the background and is announced while it runs (the main looper,
     * which ends the notice with the download, is not turned meanwhile).
     */
    Activity downloading(Activity detail) throws Exception {
        detail.findViewById(com.quaviro.sled.appmarket.R.id.button).performClick();
        NotificationManager notices = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 1200 && shadowOf(notices).getNotification(DownloadAppTaskNotification.NTF_ID) == null; i++) Thread.sleep(50);
        assertNotNull(shadowOf(notices).getNotification(DownloadAppTaskNotification.NTF_ID));
        return detail;
    }

    /** Runs a call on a worker thread, as the program runs its server calls, while the main looper turns. */
    <T> T off(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        start.waitFor(task::isDone);
        return task.get();
    }

    static List<String> names(List<ServiceModel> services) {
        List<String> names = new ArrayList<>();
        for (ServiceModel service : services) names.add(service.getName());
        return names;
    }

    public static String lastUrl(Activity activity) {
        WebView view = find(activity.getWindow().getDecorView());
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    /** Taps the text, or the row holding it, as a user does. */
    static void tap(android.view.View root, String text) {
        android.view.View row = withText(root, text);
        while (!row.hasOnClickListeners()) row = (android.view.View) row.getParent();
        row.performClick();
    }

    static android.view.View withText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View w = withText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (w != null) return w;
            }
        return null;
    }

    /** A finger swept from right to left across the view, as one turns a page. */
    void swipe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++)
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, at[0] + view.getWidth() * (0.9f - 0.2f * i), y, 0));
        start.step();
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    public static WebView find(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }

    /** Developer tools: ten taps on About's logo show Me's developer row; its remote address screen opens an address and keeps it in its history, whose row deletes it. */
    @Test
    public void developerToolsOpenARemoteAddressAndKeepItsHistory() throws Exception {
        start.tap("Me");
        Activity about = start.tapInto("About");
        for (int i = 0; i < 10; i++) start.touch(about.findViewById(com.quaviro.sled.R.id.logo_view));
        about.onBackPressed();
        start.waitFor(() -> start.front() == main);
        start.touch(main.findViewById(com.quaviro.sled.R.id.weex_develop_mode_view));
        start.waitFor(() -> start.front() != main);
        Activity history = start.tapInto("Open a remote address");
        android.widget.EditText address = history.findViewById(com.quaviro.sled.R.id.address_view);
        start.touch(address);
        address.setText(start.backend.url("apps") + "/remote.html");
        start.tapInto("Open").finish();
        start.waitFor(() -> AppStart.texts(history).contains("QR code"));
        start.tap("Delete");
        start.waitFor(() -> !AppStart.texts(history).contains("QR code"));
    }
}
