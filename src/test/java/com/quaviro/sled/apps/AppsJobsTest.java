package com.quaviro.sled.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The service hall, the app market and action links (issue 17), from the logged-in main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobsTest {
    AppStart start;
    BaseActivity main;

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

    /** Job 6: an [OpenUrl] action link, through the discovery module as a scanned code or a message hands it on, opens the web view on the page. */
    @Test
    public void openUrlActionOpensTheWebView() throws Exception {
        String url = start.backend.configUrl() + "/web/about.html";
        assertTrue(ModuleApiManager.getDiscoveryApi().isAction("[OpenUrl]\nurl=" + url));
        ModuleApiManager.getDiscoveryApi().invoke(main, "[OpenUrl]\ntitle=About\nurl=" + url, null);
        start.waitFor(() -> start.front() instanceof LinkWebviewActivity);
        LinkWebviewActivity web = (LinkWebviewActivity) start.front();
        start.waitFor(() -> url.equals(lastUrl(web)));
    }

    /** Job 2: the service hall's favourites come from the server, and a service added to them and one removed follow on the desktop. */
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

        main.startActivity(ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(main));
        // the desktop holds the favourites; the others are offered below it to add
        start.waitFor(() -> start.front() != main && AppStart.texts(start.front()).contains("Portal\nAdd more\n"));
        String more = AppStart.texts(start.front()).split("Add more\n")[1];
        assertTrue(more, more.contains("Notices") && more.contains("Help Desk") && !more.contains("Portal"));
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

    static String lastUrl(LinkWebviewActivity activity) {
        WebView view = find(activity.getWindow().getDecorView());
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    static WebView find(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
