package com.quaviro.sled.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A web view that reloads when pulled down. */
public class SwipeRefreshWebView extends SwipeRefreshLayout {
    protected final WebView webView;

    public SwipeRefreshWebView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setRefreshing(false);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewUtil.initSwipeRefreshLayoutStyle(this);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** Goes back a page in the web view; false when there is none to go back to. */
    public boolean goBack() {
        if (!webView.canGoBack())
            return false;
        webView.goBack();
        return true;
    }
}
