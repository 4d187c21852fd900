/*
 * Checks that the app may draw over other apps, running a success callback when it can and
 * otherwise asking the user, through a non-cancelable dialog, to open the overlay permission
 * screen. Callers set the callback with setSuccessCallback and then call request. Coming back from
 * settings does not run the callback, so request must be called again.
 */
package com.quaviro.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

public class OverlayPermissionDetector {
    protected Context context;
    protected Method.Action successCallback;

    /**
     * Static and separate from the GPS detector's, so only one overlay prompt shows at a time
     * across all instances of this class.
     */
    private static MaterialDialog lastDialog = null;

    public OverlayPermissionDetector(Context context) {
        this.context = context;
    }

    protected boolean canOverlays(){
        return Settings.canDrawOverlays(context);
    }

    public OverlayPermissionDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    /**
     * 悬浮窗开关设置
     */
    public void openOverlaysSetting() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // allows starting from a non-Activity context
        context.startActivity(intent);
    }

    public void request() {
        // Below API level 23 the permission is treated as granted, and this short-circuit also
        // keeps Settings.canDrawOverlays from being called on those versions.
        if (Build.VERSION.SDK_INT < 23 || canOverlays()) {
            onSuccess();
            return;
        }

        if (lastDialog != null && lastDialog.isShowing()) {
            return;
        }

        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                                            .cancelable(false)
                                            .content("需要在设置打开悬浮窗权限")
                                            .positiveText("确定")
                                            .onPositive((dialog, which) -> openOverlaysSetting())
                                            .negativeText("取消")
                                            .onNegative((dialog, which) -> {

                                            })
                                            .build();
        materialDialog.show();
        lastDialog = materialDialog;
    }

    protected void onSuccess() {
        try {
            if (successCallback != null) {
                successCallback.invoke();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
