package com.quaviro.install.apk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quaviro.utils.exception.PromptException;

import java.io.Serializable;
import java.util.Map;

/**
 * Reads apk files and starts installed native apps.
 */
public class ApkPackageUtil {

    /**
     * Lets the host change the intent that starts a native app (or make another one).
     */
    public interface OnMakeApkIntentListener {
        Intent onMakeApkIntent(Context context, String packageName, String entryPoint, Map<String, Object> params, Intent intent);
    }

    private static OnMakeApkIntentListener onMakeApkIntentListener;

    public static void setOnMakeApkIntentListener(OnMakeApkIntentListener listener) {
        onMakeApkIntentListener = listener;
    }

    /**
     * The package of the apk at the path, or null when the file is no apk.
     */
    public static PackageInfo getPackageInfoFromPath(Context context, String path) {
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    public static PackageInfo getInstalledPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The intent that starts the installed app: its launcher activity, or the activity the entry
     * point names; the parameters go as extras.
     */
    public static Intent startApkIntent(Context context, String packageName, String entryPoint, Map<String, Object> params) throws Exception {
        if (getInstalledPackageInfo(context, packageName) == null) {
            throw new PromptException(String.format("应用(%s)未安装", packageName));
        }
        Intent intent;
        if (!TextUtils.isEmpty(entryPoint)) {
            intent = new Intent();
            intent.setComponent(new ComponentName(packageName, entryPoint));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                throw new PromptException(String.format("应用(%s)没有启动界面", packageName));
            }
        }
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() instanceof Serializable) {
                    intent.putExtra(entry.getKey(), (Serializable) entry.getValue());
                }
            }
        }
        if (onMakeApkIntentListener != null) {
            intent = onMakeApkIntentListener.onMakeApkIntent(context, packageName, entryPoint, params, intent);
        }
        return intent;
    }
}
