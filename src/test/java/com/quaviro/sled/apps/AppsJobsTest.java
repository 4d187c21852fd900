package com.quaviro.sled.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quaviro.sled.AppStart;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.module.ModuleApiManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
