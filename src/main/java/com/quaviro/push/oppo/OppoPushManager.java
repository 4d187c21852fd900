/*
 * Registers the app with the HeyTap push SDK, keeps the registration id it returns, and reports
 * success or failure to the base manager. setting must be called before init, because init passes
 * the static APP_KEY and APP_SECRET straight to register. isSettingReady lets callers check first
 * that both values are non-empty. The registration result arrives through the callback: code 0
 * stores the id and signals success, while any other code or an unregister signals failure. Every
 * other callback event is only logged.
 */
package com.quaviro.push.oppo;

import android.app.Application;
import android.text.TextUtils;

import com.quaviro.push.AbstractPushManager;
import com.quaviro.push.SystemInfo;
import com.quaviro.utils.LogPrint;
import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public class OppoPushManager extends AbstractPushManager {

    protected static final String TAG = "OppoPushManager";

    /**
     * Static, so the values are shared by every instance; they stay null until setting is called.
     */
    protected static String APP_KEY = null;
    protected static String APP_SECRET = null;

    public static void setting(String appKey, String appSecret) {
        APP_KEY = appKey;
        APP_SECRET = appSecret;
    }

    public static boolean isSettingReady() {
        // True only when both values are non-null and non-empty; for example, setting("k", "")
        // makes this return false.
        return TextUtils.isEmpty(APP_KEY) == false &&
               TextUtils.isEmpty(APP_SECRET) == false;
    }

    /**
     * Stays null until onRegister reports code 0, and getPushId returns it as is.
     */
    protected String regId;

    public void init(Application application, PushManagerListener listener) {
        super.init(application, listener);
        try {
            // The outcome reaches this manager through the callback below rather than through a
            // return value.
            PushManager.getInstance().register(application, APP_KEY, APP_SECRET, new PushCallback() {

                @Override
                public void onRegister(int i, String s) {
                    // Any non-zero code counts as failure and leaves regId unchanged.
                    if (i != 0) {
                        onInitFail();
                        return;
                    }
                    regId = s;
                    onInitSuccess();
                }

                @Override
                public void onUnRegister(int i) {
                    // An unregister event is reported as an init failure.
                    onInitFail();
                }

                @Override
                public void onSetPushTime(int i, String s) {
                    // This and the remaining callbacks only log their codes and lists.
                    LogPrint.debug(TAG, String.format("onSetPushTime:%s,%s", i, s));
                }

                @Override
                public void onGetPushStatus(int i, int i1) {
                    LogPrint.debug(TAG, String.format("onGetPushStatus:%s,%s", i, i1));
                }

                @Override
                public void onGetNotificationStatus(int i, int i1) {
                    LogPrint.debug(TAG, String.format("onGetNotificationStatus:%s,%s", i, i1));
                }

                @Override
                public void onGetAliases(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onGetAliases:%s,%s", i, list));
                }

                @Override
                public void onSetAliases(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onSetAliases:%s,%s", i, list));
                }

                @Override
                public void onUnsetAliases(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onUnsetAliases:%s,%s", i, list));
                }

                @Override
                public void onSetUserAccounts(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onSetUserAccounts:%s,%s", i, list));
                }

                @Override
                public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onUnsetUserAccounts:%s,%s", i, list));
                }

                @Override
                public void onGetUserAccounts(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onGetUserAccounts:%s,%s", i, list));
                }

                @Override
                public void onSetTags(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onSetTags:%s,%s", i, list));
                }

                @Override
                public void onUnsetTags(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onUnsetTags:%s,%s", i, list));
                }

                @Override
                public void onGetTags(int i, List<SubscribeResult> list) {
                    LogPrint.debug(TAG, String.format("onGetTags:%s,%s", i, list));
                }

            });
            // Runs only after the register call returns without throwing; if either call throws,
            // the catch below reports failure.
            PushManager.getInstance().requestNotificationPermission();
        } catch (Throwable e) {
            // The catch takes Throwable rather than Exception, so errors raised by the SDK calls
            // also end in onInitFail instead of propagating to the caller.
            e.printStackTrace();
            onInitFail();
        }
    }

    @Override
    public String getPushId() {
        return regId;
    }

    @Override
    public String getDeviceOs() {
        return "OPPO";
    }

    @Override
    public String getDeviceOsVersion() {
        // Reads the ROM version system property, passing null as the fallback value.
        return SystemInfo.getSystemProperty("ro.build.version.opporom", null);
    }


}
