// Stand-in for Cordova 2.x's PluginEntry (org.apache.cordova.api): a service name and how to make its plugin.
package org.apache.cordova.api;

import org.apache.cordova.CordovaWebView;

public class PluginEntry {
    public final String service;
    public final String pluginClass;
    /** Made when the page is set up rather than on the first call. */
    public final boolean onload;
    CordovaPlugin plugin;

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }

    /** Makes and initializes the plugin from its class name; null when that fails. */
    public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface ctx) {
        try {
            CordovaPlugin p = (CordovaPlugin) Class.forName(pluginClass).newInstance();
            p.initialize(ctx, webView);
            return p;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
