/*
 * Wraps another WebViewClient. Each callback overridden here logs its name and arguments at debug
 * level, then calls the same method on the wrapped client with the same arguments, returning any
 * result unchanged. Decisions about page loading, resource interception, errors, SSL,
 * authentication and key handling therefore stay with the wrapped client. The wrapper adds only
 * the log lines and keeps no state of its own.
 */
package com.quaviro.sled.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaviro.utils.LogPrint;

public class DebugWebViewClient extends WebViewClient {
    protected static final String TAG = "DebugWebViewClient";

    /**
     * Target of every forwarded call; a null value fails on the first callback, after its log
     * line.
     */
    protected WebViewClient coreWebViewClient;

    public DebugWebViewClient(WebViewClient coreWebViewClient) {
        this.coreWebViewClient = coreWebViewClient;
    }

    @Deprecated
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogPrint.debug(TAG, String.format("shouldOverrideUrlLoading:%s|\n%s", view, url));
        // This goes to the wrapped client's String overload, not the request one, so each overload
        // reaches its own counterpart.
        return coreWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LogPrint.debug(TAG, String.format("shouldOverrideUrlLoading:%s|\n%s", view, request));
        // True from the wrapped client cancels the load in this WebView; the wrapper returns that
        // value unchanged.
        return coreWebViewClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogPrint.debug(TAG, String.format("onPageStarted:%s|\n%s|\n%s", view, url, favicon));
        coreWebViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onPageFinished:%s|\n%s", view, url));
        coreWebViewClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onLoadResource:%s|\n%s", view, url));
        coreWebViewClient.onLoadResource(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        LogPrint.debug(TAG, String.format("onPageCommitVisible:%s|\n%s", view, url));
        coreWebViewClient.onPageCommitVisible(view, url);
    }

    @Deprecated
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        LogPrint.debug(TAG, String.format("shouldInterceptRequest:%s|\n%s", view, url));
        return coreWebViewClient.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        LogPrint.debug(TAG, String.format("shouldInterceptRequest:%s|\n%s", view, request));
        // A null from the wrapped client lets the WebView fetch the resource itself, and a
        // response replaces it. This callback runs off the UI thread, so the log call is made from
        // a background thread.
        return coreWebViewClient.shouldInterceptRequest(view, request);
    }

    @Deprecated
    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        LogPrint.debug(TAG, String.format("onTooManyRedirects:%s|\n%s|\n%s", view, cancelMsg, continueMsg));
        coreWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Deprecated
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LogPrint.debug(TAG, String.format("onReceivedError:%s|\n%s|\n%s|\n%s", view, errorCode, description, failingUrl));
        // Both error overloads are forwarded separately, so the wrapped client receives whichever
        // one the WebView calls.
        coreWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        LogPrint.debug(TAG, String.format("onReceivedError:%s|\n%s|\n%s", view, request, error));
        coreWebViewClient.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        LogPrint.debug(TAG, String.format("onReceivedHttpError:%s|\n%s|\n%s", view, request, errorResponse));
        // errorResponse is logged through toString; its status and headers are not read here.
        coreWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        LogPrint.debug(TAG, String.format("onFormResubmission:%s|\n%s|\n%s", view, dontResend, resend));
        // The wrapped client must send either dontResend or resend; the wrapper only logs the two
        // messages.
        coreWebViewClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        LogPrint.debug(TAG, String.format("doUpdateVisitedHistory:%s|\n%s|\n%s", view, url, isReload));
        coreWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogPrint.debug(TAG, String.format("onReceivedSslError:%s|\n%s|\n%s", view, handler, error));
        // The handler is passed on untouched, so the wrapped client alone decides whether the page
        // proceeds or is cancelled after an SSL error.
        coreWebViewClient.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        LogPrint.debug(TAG, String.format("onReceivedClientCertRequest:%s|\n%s", view, request));
        // The client certificate request is likewise left for the wrapped client to answer.
        coreWebViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        LogPrint.debug(TAG, String.format("onReceivedHttpAuthRequest:%s|\n%s|\n%s|\n%s", view, handler, host, realm));
        // Host and realm are written to the log as given before the wrapped client handles the
        // credentials prompt.
        coreWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        LogPrint.debug(TAG, String.format("shouldOverrideKeyEvent:%s|\n%s", view, event));
        // True from the wrapped client keeps the key event away from the WebView.
        return coreWebViewClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        LogPrint.debug(TAG, String.format("onUnhandledKeyEvent:%s|\n%s", view, event));
        coreWebViewClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        LogPrint.debug(TAG, String.format("onScaleChanged:%s|\n%s|\n%s", view, oldScale, newScale));
        // The two scales print through float toString, for example 1.0 and then 1.5 on separate
        // lines.
        coreWebViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        LogPrint.debug(TAG, String.format("onReceivedLoginRequest:%s|\n%s|\n%s|\n%s", view, realm, account, args));
        coreWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        LogPrint.debug(TAG, String.format("onRenderProcessGone:%s|\n%s", view, detail));
        // False tells the platform the app did not handle the renderer loss, which ends the app.
        // The wrapper keeps whatever the wrapped client decided.
        return coreWebViewClient.onRenderProcessGone(view, detail);
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        LogPrint.debug(TAG, String.format("onSafeBrowsingHit:%s|\n%s|\n%s|\n%s", view, request, threatType, callback));
        // threatType is logged as the raw int, and the SafeBrowsingResponse is forwarded for the
        // wrapped client to act on.
        coreWebViewClient.onSafeBrowsingHit(view, request, threatType, callback);
    }
}
