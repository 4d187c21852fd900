/*
 * Sets up vivo push for the app. Readiness is judged from the app's manifest meta-data. init hands
 * this manager to VivoPushMsgReceiver, initializes the vivo client, then turns push off and on
 * again and logs the result. The registration id is not obtained here: the receiver sets it
 * through setRegId and then signals success.
 */
package com.quaviro.push.vivo;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaviro.push.AbstractPushManager;
import com.quaviro.push.SystemInfo;
import com.quaviro.sled.BaseApplication;
import com.quaviro.utils.LogPrint;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushManager extends AbstractPushManager {

    /**
     * Stores nothing; the credentials are read from manifest meta-data instead.
     */
    public static void setting() {

    }

    public static boolean isSettingReady() {
        try {
            ApplicationInfo appInfo = BaseApplication.Instance.getPackageManager().getApplicationInfo(BaseApplication.Instance.getPackageName(), PackageManager.GET_META_DATA);
            String api_key = appInfo.metaData.getString("com.vivo.push.api_key");
            String app_id = appInfo.metaData.getString("com.vivo.push.app_id");
            // Only the literal "none" counts as not configured; a missing key yields null, which
            // passes this check.
            return "none".equals(api_key) == false && "none".equals(app_id) == false;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void init(Application application, PushManagerListener listener) {
        super.init(application, listener);

        // Must happen before the receiver's onReceiveRegId runs, since that method dereferences
        // this static reference.
        VivoPushMsgReceiver.setVivoPushManager(this);

        // 注册到vivo
        PushClient.getInstance(application).initialize();

        PushClient.getInstance(application).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                // Turn-on is issued only from inside the turn-off callback, whatever state code
                // that callback reports.
                PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int i) {
                        if (i != 0) {
                            LogPrint.debug("打开push异常[" + i + "]");
                        } else {
                            LogPrint.debug("打开push成功");
                        }
                    }
                });
            }
        });
    }

    protected String regId;

    public void setRegId(String regId) {
        this.regId = regId;
    }

    @Override
    public String getPushId() {
        return regId;
    }

    @Override
    public String getDeviceOs() {
        return "VIVO";
    }

    @Override
    public String getDeviceOsVersion() {
        return SystemInfo.getSystemProperty("ro.vivo.os.version",null);
    }

}
