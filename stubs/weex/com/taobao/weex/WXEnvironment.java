// Stand-in for Weex's WXEnvironment (com.taobao.weex): debug settings.
package com.taobao.weex;

import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    /** The remote debugger (devtool) proxy, and whether it may be connected. */
    public static String sRemoteDebugProxyUrl;
    public static boolean sDebugServerConnectable;

    /** True when the app that initialized the engine is a debug build. */
    public static boolean isApkDebugable() {
        return WXSDKEngine.application != null
                && (WXSDKEngine.application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
