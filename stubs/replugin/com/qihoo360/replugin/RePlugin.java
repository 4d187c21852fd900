// Stand-in for RePlugin's host API (com.qihoo360.replugin.RePlugin). Plugins are other programs' APKs, which this
// host cannot load: installs fail, no plugin is installed, and fetching a plugin's binder, classes or resources gives nothing.
package com.qihoo360.replugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {
    private static final String TAG = "RePlugin";
    static RePluginConfig config;
    private static boolean debugger;

    /** Returns the installed plugin, or null on failure: plugin APKs can't be loaded here. */
    public static PluginInfo install(String path) {
        Log.w(TAG, "install: plugins can't be loaded in this host: " + path);
        return null;
    }

    /** The installed plugin of that name; none is ever installed. */
    public static PluginInfo getPluginInfo(String pluginName) {
        return null;
    }

    public static IBinder fetchBinder(String pluginName, String binderName) {
        return null;
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return null;
    }

    public static Context fetchContext(String pluginName) {
        return null;
    }

    public static Resources fetchResources(String pluginName) {
        return null;
    }

    /** An intent for an activity of a plugin: the plugin name stands as the component's package. */
    public static Intent createIntent(String pluginName, String activityClassName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activityClassName));
        return intent;
    }

    /** Starts a plugin activity; false when its plugin is not installed, as here always. */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null || getPluginInfo(cn.getPackageName()) == null) {
            Log.w(TAG, "startActivity: plugin not installed: " + cn);
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void enableDebugger(Context context, boolean enable) {
        debugger = enable;
    }
}
