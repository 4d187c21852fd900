package com.quaviro.nativeplugin.views.web;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewAbstract;

import java.util.Map;

/**
 * A web page inside a native page. Cookies set before a page is loaded are given to that page's
 * site.
 */
public class WebNativeview extends NativeViewAbstract {

    protected WebView webView;
    protected String cookies;

    public WebNativeview(INativeViewChannel nativeViewChannel) {
        super(nativeViewChannel);
    }

    @Override
    public View createView() {
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new WebViewClient());
        }
        return webView;
    }

    public void loadUrl(String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url)) return;
        createView();
        if (!TextUtils.isEmpty(cookies)) {
            Uri uri = Uri.parse(url);
            String site = uri.getScheme() + "://" + uri.getAuthority();
            CookieManager cookieManager = CookieManager.getInstance();
            for (String cookie : cookies.split(";")) {
                if (!TextUtils.isEmpty(cookie.trim())) {
                    cookieManager.setCookie(site, cookie.trim());
                }
            }
        }
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    /**
     * "name=value; name2=value2".
     */
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    @Override
    public void onDestory() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
