/*
 * Wraps another WebChromeClient. Each callback overridden here first writes its name and arguments
 * to the debug log, then passes the same arguments to the wrapped client. Where a callback has a
 * result, the wrapped client's result is returned unchanged. The wrapper keeps no state beyond
 * that client, so using it in place of the client changes only the logging. Deprecated overloads
 * are forwarded too, so the wrapped client sees whichever variant the WebView invokes.
 */
package com.quaviro.sled.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.quaviro.utils.LogPrint;

public class DebugWebChromeClient  extends WebChromeClient {
    protected static final String TAG = "DebugWebChromeClient";

    /**
     * Receives every forwarded call. It is not checked for null, so a null here makes the first
     * callback throw NullPointerException after its log line is written.
     */
    protected WebChromeClient coreWebChromeClient;

    public DebugWebChromeClient(WebChromeClient coreWebChromeClient) {
        this.coreWebChromeClient = coreWebChromeClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Each argument is formatted with %s after a bar and a line break. A progress of 40
        // therefore prints as 40 on its own line, and null arguments print as null.
        LogPrint.debug(TAG, String.format("onProgressChanged:%s|\n%s", view, newProgress));
        coreWebChromeClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        LogPrint.debug(TAG, String.format("onReceivedTitle:%s|\n%s", view, title));
        coreWebChromeClient.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // The icon is logged through Bitmap's toString, not its pixels.
        LogPrint.debug(TAG, String.format("onReceivedIcon:%s|\n%s", view, icon));
        coreWebChromeClient.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        LogPrint.debug(TAG, String.format("onReceivedTouchIconUrl:%s|\n%s|\n%s", view, url, precomposed));
        coreWebChromeClient.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        LogPrint.debug(TAG, String.format("onShowCustomView:%s|\n%s", view, callback));
        // Logging happens before forwarding, so the entry is written even if the wrapped client
        // throws.
        coreWebChromeClient.onShowCustomView(view, callback);
    }

    @Deprecated
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        LogPrint.debug(TAG, String.format("onShowCustomView:%s|\n%s|\n%s", view, requestedOrientation, callback));
        // This deprecated overload with an orientation goes to the wrapped client's matching
        // overload, not to the two-argument form.
        coreWebChromeClient.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onHideCustomView() {
        // String.format with no arguments just returns the literal, here only the callback name.
        LogPrint.debug(TAG, String.format("onHideCustomView"));
        coreWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        LogPrint.debug(TAG, String.format("onCreateWindow:%s|\n%s|\n%s|\n%s", view, isDialog, isUserGesture, resultMsg));
        // The result is passed back as is: true tells the WebView that the wrapped client will
        // deliver the new window through resultMsg.
        return coreWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onRequestFocus(WebView view) {
        LogPrint.debug(TAG, String.format("onRequestFocus:%s", view));
        coreWebChromeClient.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(WebView window) {
        LogPrint.debug(TAG, String.format("onCloseWindow:%s", window));
        coreWebChromeClient.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        LogPrint.debug(TAG, String.format("onJsAlert:%s|\n%s|\n%s|\n%s", view, url, message, result));
        // The wrapped client's answer decides the JS dialog. True means it handles the dialog and
        // must confirm or cancel result; false lets the WebView show its own.
        return coreWebChromeClient.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        LogPrint.debug(TAG, String.format("onJsConfirm:%s|\n%s|\n%s|\n%s", view, url, message, result));
        return coreWebChromeClient.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogPrint.debug(TAG, String.format("onJsPrompt:%s|\n%s|\n%s|\n%s|\n%s", view, url, message, defaultValue, result));
        // Same contract as onJsAlert, with defaultValue, the suggested prompt text, logged
        // alongside.
        return coreWebChromeClient.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        LogPrint.debug(TAG, String.format("onJsBeforeUnload:%s|\n%s|\n%s|\n%s", view, url, message, result));
        return coreWebChromeClient.onJsBeforeUnload(view, url, message, result);
    }

    @Deprecated
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        LogPrint.debug(TAG, String.format("onExceededDatabaseQuota:%s|\n%s|\n%s|\n%s|\n%s|\n%s",
                url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater));
        // The quota figures are logged as plain longs and the updater is handed on untouched, so
        // the wrapped client still decides the new quota.
        coreWebChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Deprecated
    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        LogPrint.debug(TAG, String.format("onReachedMaxAppCacheSize:%s|\n%s|\n%s", requiredStorage, quota, quotaUpdater));
        coreWebChromeClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        LogPrint.debug(TAG, String.format("onGeolocationPermissionsShowPrompt:%s|\n%s", origin, callback));
        // The callback is forwarded without being invoked here, so granting or denying the origin
        // is left to the wrapped client.
        coreWebChromeClient.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        LogPrint.debug(TAG, String.format("onGeolocationPermissionsHidePrompt"));
        coreWebChromeClient.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        LogPrint.debug(TAG, String.format("onPermissionRequest:%s", request));
        // Granting or denying the request stays with the wrapped client; this wrapper only logs
        // its toString.
        coreWebChromeClient.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        LogPrint.debug(TAG, String.format("onPermissionRequestCanceled:%s", request));
        coreWebChromeClient.onPermissionRequestCanceled(request);
    }

    @Deprecated
    @Override
    public boolean onJsTimeout() {
        LogPrint.debug(TAG, String.format("onJsTimeout"));
        return coreWebChromeClient.onJsTimeout();
    }

    @Deprecated
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        LogPrint.debug(TAG, String.format("onConsoleMessage:%s|\n%s|\n%s", message, lineNumber, sourceID));
        // Each console overload is forwarded to its own counterpart, so a client that overrides
        // either one gets the messages sent to that overload.
        coreWebChromeClient.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogPrint.debug(TAG, String.format("onConsoleMessage:%s", consoleMessage));
        // The boolean from the wrapped client is returned because it tells the WebView whether the
        // message was handled.
        return coreWebChromeClient.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        LogPrint.debug(TAG, String.format("getDefaultVideoPoster"));
        return coreWebChromeClient.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        LogPrint.debug(TAG, String.format("getVideoLoadingProgressView"));
        return coreWebChromeClient.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        LogPrint.debug(TAG, String.format("getVisitedHistory:%s", callback));
        coreWebChromeClient.getVisitedHistory(callback);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogPrint.debug(TAG, String.format("onShowFileChooser:%s|\n%s|\n%s", webView, filePathCallback, fileChooserParams));
        // Returning true commits the wrapped client to calling filePathCallback later. The wrapper
        // passes that commitment through without touching the callback.
        return coreWebChromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
