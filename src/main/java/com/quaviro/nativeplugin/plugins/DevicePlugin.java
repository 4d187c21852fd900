package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.quaviro.install.apk.ApkPackageUtil;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.DirectoryUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone and the apps on it (plugin "device"): its ids, SIM and storage, the app's folder, and other apps to
 * install, look for and start.
 */
public class DevicePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "device";

    public DevicePlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    /** Takes no params (a Cordova page sends its argument list). */
    @NativeMethod
    public void getMacAddress(Object params, ICallbackContext callbackContext) {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        callbackContext.success(wifi.getConnectionInfo().getMacAddress());
    }

    @NativeMethod
    public void getIMEI(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(DeviceUniqueIdFactory.getAndroidIdCompat());
    }

    @NativeMethod
    public void getSimInfo(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(CMBaseApplication.getDeviceInfo());
    }

    /** The bytes of the storage that holds the app's folder: all of them and those still free. */
    @NativeMethod
    public void getSize(Map<String, Object> params, ICallbackContext callbackContext) {
        File root = new File(DirectoryUtil.getRootDirectory());
        Map<String, Object> size = new HashMap<>();
        size.put("total", root.getTotalSpace());
        size.put("free", root.getUsableSpace());
        callbackContext.success(size);
    }

    @NativeMethod
    public void getAppDirectoryEntry(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(DirectoryUtil.getRootDirectory());
    }

    /** Hands the apk at fileUrl (a path or a file: url) to the system installer. */
    @NativeMethod(uiThread = true)
    public void install(Map<String, Object> params, ICallbackContext callbackContext) {
        FileUtil.openFile(getActivity(), Uri.parse((String) params.get("fileUrl")).getPath());
        callbackContext.success();
    }

    @NativeMethod
    public void isExistApp(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(ApkPackageUtil.getInstalledPackageInfo(getContext(), (String) params.get("packageName")) != null);
    }

    @NativeMethod(uiThread = true)
    public void runApp(Map<String, Object> params, ICallbackContext callbackContext) throws Exception {
        getActivity().startActivity(ApkPackageUtil.startApkIntent(getContext(), (String) params.get("packageName"), null, (Map<String, Object>) params.get("params")));
        callbackContext.success();
    }
}
