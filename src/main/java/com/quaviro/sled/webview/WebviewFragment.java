package com.quaviro.sled.webview;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.httpclient.BGWebViewClient;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.utils.LogPrint;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page of the app. Pages of the domains that need the sign-in get the user's SSO cookies
 * first; a page that answers with link://refreshLoginCookies has them fetched again and is reloaded.
 */
public class WebviewFragment extends BaseFragment {

    /**
     * What the page tells its host.
     */
    public interface Listener {
        void onReceivedTitle(String title);

        void toggledFullscreen(boolean orientationFixed, boolean fullscreen);
    }

    protected WebView webView;
    protected FrameLayout rootLayout;
    protected View customView;
    protected WebChromeClient.CustomViewCallback customViewCallback;
    protected Listener listener;

    protected String url;
    protected boolean isUseDefaultHeaders = true;
    protected String inlineMsgId;
    protected int sourceType;
    protected String sourceId;
    protected String sourceName;
    protected String sourceDisplayName;
    protected boolean collectEnable;
    protected boolean supportOpenOriginalImage;

    public WebviewFragment setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public WebviewFragment setSource(boolean isUseDefaultHeaders, String inlineMsgId, int sourceType, String sourceId,
                                     String sourceName, String sourceDisplayName) {
        this.isUseDefaultHeaders = isUseDefaultHeaders;
        this.inlineMsgId = inlineMsgId;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.sourceDisplayName = sourceDisplayName;
        return this;
    }

    public WebviewFragment setCollectEnable(boolean collectEnable) {
        this.collectEnable = collectEnable;
        return this;
    }

    public WebviewFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebviewFragment setSupportOpenOriginalImage(boolean supportOpenOriginalImage) {
        this.supportOpenOriginalImage = supportOpenOriginalImage;
        return this;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getContext());
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new BGWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(LinkWebviewActivity.SCHEME_LINK_REFRESH_LOGIN_COOKIES)) {
                    refreshLoginCookiesAndReload();
                    return true;
                }
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) listener.onReceivedTitle(title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                rootLayout.addView(view, new FrameLayout.LayoutParams(-1, -1));
                if (listener != null) listener.toggledFullscreen(true, true);
            }

            @Override
            public void onHideCustomView() {
                if (customView != null) {
                    rootLayout.removeView(customView);
                    customView = null;
                    customViewCallback.onCustomViewHidden();
                }
                if (listener != null) listener.toggledFullscreen(true, false);
            }
        });
        rootLayout.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        return rootLayout;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        load(false);
    }

    /**
     * Loads the url, after the SSO cookies when its domain needs them (fetched from the server
     * when none are kept, or always when refresh is asked).
     */
    protected void load(boolean refreshCookies) {
        if (TextUtils.isEmpty(url)) return;
        new Thread(() -> {
            try {
                if (refreshCookies) {
                    LoginCookiesManager.saveCookiesFromService();
                }
                if (refreshCookies || LoginCookiesManager.isInterceptUrl(url)) {
                    new LoginCookiesManager().syncWebviewCookies();
                }
            } catch (Throwable e) {
                LogPrint.warning("WebviewFragment", "login cookies not set for " + url, e);
            }
            runOnUiThread(() -> {
                if (webView != null) webView.loadUrl(url, createHeaders());
            });
        }).start();
    }

    protected void refreshLoginCookiesAndReload() {
        load(true);
    }

    /**
     * The default headers carry the signed-in user's access token, for the domains that need the sign-in.
     */
    protected Map<String, String> createHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (isUseDefaultHeaders && LoginCookiesManager.isInterceptUrl(url)) {
            String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
            if (!TextUtils.isEmpty(token)) headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    public String getCurrentUrl() {
        String current = webView == null ? null : webView.getUrl();
        return current == null ? url : current;
    }

    public void reload() {
        if (webView != null) webView.reload();
    }

    @Override
    public boolean onBackPressedIntercept() {
        if (customView != null) {
            webView.getWebChromeClient().onHideCustomView();
            return true;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressedIntercept();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public static int getVersionCode(BaseApplication application) {
        try {
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
