// Stand-in for Cordova 2.x's PluginManager (org.apache.cordova.api): the services of one web view, their plugins made on
// first use, and the dispatch of the page's calls to them.
package org.apache.cordova.api;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private final CordovaWebView webView;
    private final CordovaInterface ctx;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();

    public PluginManager(CordovaWebView webView, CordovaInterface ctx) {
        this.webView = webView;
        this.ctx = ctx;
    }

    public void addService(String service, String className) {
        addService(new PluginEntry(service, className, false));
    }

    /** Registers a service; an earlier one of the same name is replaced. */
    public synchronized void addService(PluginEntry entry) {
        entries.put(entry.service, entry);
        if (entry.onload) {
            getPlugin(entry.service);
        }
    }

    /** The service's plugin, made on first use; null for an unknown service or one that can't be made. */
    public synchronized CordovaPlugin getPlugin(String service) {
        PluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }
        if (entry.plugin == null) {
            entry.plugin = entry.createPlugin(webView, ctx);
        }
        return entry.plugin;
    }

    /** Runs a call from the page; its result goes to the callback through the CallbackContext. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            Log.w(TAG, "exec: no plugin for service " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin p : madePlugins()) {
            p.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin p : madePlugins()) {
            p.onDestroy();
        }
    }

    private synchronized ArrayList<CordovaPlugin> madePlugins() {
        ArrayList<CordovaPlugin> list = new ArrayList<>();
        for (PluginEntry e : entries.values()) {
            if (e.plugin != null) list.add(e.plugin);
        }
        return list;
    }
}
