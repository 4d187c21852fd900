/*
 * Checks whether location is switched on and, if so, runs a success callback; otherwise it asks
 * the user, through a non-cancelable dialog, to open the system location settings. Callers set the
 * callback with setSuccessCallback and then call requestGps. The callback is not run when the user
 * comes back from settings, so requestGps has to be called again to see the change.
 */
package com.quaviro.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;

public class GpsSettingDetector {

    protected Context context;
    protected Method.Action successCallback;

    /**
     * Static, so it is shared by every detector and keeps a second prompt from stacking on one
     * that is still showing.
     */
    private static MaterialDialog lastDialog = null;

    public GpsSettingDetector(Context context) {
        this.context = context;
    }

    /**
     * 判断GPS是否开启，GPS或者网络定位开启一个就认为是开启的!
     * @return true 表示开启
     */
    protected boolean isOpen() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    public GpsSettingDetector setSuccessCallback(Method.Action successCallback) {
        this.successCallback = successCallback;
        return this;
    }

    /**
     * GPS开关设置
     */
    public void openGpsSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    public void requestGps(){
        if (isOpen()) {
            onSuccess();
            return;
        }

        if (lastDialog != null && lastDialog.isShowing()) {
            return ;
        }

        // Cancel only closes the dialog; neither button runs the success callback.
        MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .cancelable(false)
                .content("需要在设置打开GPS功能")
                .positiveText("确定")
                .onPositive((dialog, which) -> openGpsSetting())
                .negativeText("取消")
                .onNegative((dialog, which) -> {})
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
