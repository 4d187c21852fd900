// Stand-in for Cordova 2.x's CordovaWebView (org.apache.cordova.CordovaWebView): a WebView whose page calls native plugins
// through the "_cordovaNative" bridge, exec(service, action, callbackId, argsJson), and gets their results back as
// cordova.callbackFromNative(callbackId, isSuccess, status, message, keepCallback).
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.PluginManager;
import org.apache.cordova.api.PluginResult;

public class CordovaWebView extends WebView {
    public final PluginManager pluginManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** context: the host, which must be a CordovaInterface. */
    public CordovaWebView(Context context) {
        super(context);
        pluginManager = new PluginManager(this, (CordovaInterface) context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String exec(String service, String action, String callbackId, String arguments) {
                pluginManager.exec(service, action, callbackId, arguments);
                return "";
            }
        }, "_cordovaNative");
    }

    /** Runs a script in the page, on the main thread. */
    public void sendJavascript(final String statement) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(statement, null);
        } else {
            handler.post(() -> evaluateJavascript(statement, null));
        }
    }

    /** Hands a plugin's result to the page's callback. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        sendJavascript(result.toCallbackJs(callbackId));
    }

    public void onNewIntent(Intent intent) {
        pluginManager.onNewIntent(intent);
    }

    /** Tears the plugins down and the view with them. */
    public void handleDestroy() {
        pluginManager.onDestroy();
        destroy();
    }
}
