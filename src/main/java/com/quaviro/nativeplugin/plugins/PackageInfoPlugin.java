/*
 * Answers platform and package queries. getPlatformVersion returns "Android " followed by the OS
 * release string. getPackageInfo looks up a package through PackageManager, defaulting to the
 * app's own, and returns its package name, versionCode and versionName. It adds the label and the
 * icon only when the request flags ask for them.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.util.GraphicsHelper;
import com.quaviro.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class PackageInfoPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "packageInfo";

    public PackageInfoPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }
    @NativeMethod
    public void getPlatformVersion(Object args,ICallbackContext callbackContext) {
        callbackContext.success("Android " + Build.VERSION.RELEASE);
    }

    @NativeMethod
    public void getPackageInfo(Map<String,Object> args,ICallbackContext callbackContext) throws Throwable {
        // Both flags default to false, so a bare request returns only the package name and the two
        // version fields.
        boolean isIncludeName = (boolean) MapUtil.getOrDefault(args, "isIncludeName",false);
        boolean isIncludeIcon = (boolean) MapUtil.getOrDefault(args,"isIncludeIcon",false);

        String packageName = (String)MapUtil.getOrDefault(args, "packageName", getContext().getPackageName());

        PackageManager pm = getContext().getPackageManager();
        // An unknown package name makes PackageManager throw NameNotFoundException, which
        // propagates instead of reaching the callback's error.
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

        Map<String,Object> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionCode", packageInfo.versionCode);
        map.put("versionName",packageInfo.versionName);

        if(isIncludeName){
           String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            map.put("appName",appName);
        }

        if(isIncludeIcon) {
            Drawable appIconDrawable = packageInfo.applicationInfo.loadIcon(pm);
            // The icon is sent as bytes produced by GraphicsHelper from the loaded Drawable.
            map.put("appIcon", GraphicsHelper.drawable2Bytes(appIconDrawable));
            // The icon's resource entry name is resolved against the target app's own Resources,
            // because its resource id means nothing in this app.
            map.put("appIconName",pm.getResourcesForApplication(packageInfo.applicationInfo).getResourceEntryName(packageInfo.applicationInfo.icon));
        }

        callbackContext.success(map);
    }
}
