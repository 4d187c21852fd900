/*
 * WiiAuth face lock option: it is enabled through its own setting flag and shown in the shared
 * normal lock activity. The fragment it uses is named in a bundled plugin config asset rather than
 * compiled in.
 */
package com.quaviro.sled.lockscreen;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.LockScreenActivityNormal;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONObject;

public class WiiAuthFaceLockScreen implements ILockScreen {
    public static String APP_SETTING_TAG = "OpenBuiltIn->EnableWiiAuthFaceLock";
    @Override
    public boolean isEnabled() {
        return ModuleApiManager.getSettingApi().isEnableWiiAuthFaceLock(BaseApplication.Instance);
    }

    @Override
    public Intent createLockScreenActivityIntent(Context context, boolean canBack) {
        Intent intent = null;
        try {
            // The fragment class is configured by the safe plugin's assets file
            JSONObject info = FileUtil.readAssetsFile("safeplugin/safe_client_plugin.json");
            // If the key is absent, the class lookup below fails. Any read, parse or lookup
            // failure is logged, and the method then returns null instead of an intent.
            String fragmentClass = info.getJSONObject("config").optString("WiiAuthFaceLockFragmentClassName");
            Intent lockIntent = new Intent(context, LockScreenActivityNormal.class);
            lockIntent.putExtra("class", Class.forName(fragmentClass));
            lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            lockIntent.putExtra("canBack", canBack);
            intent = lockIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public boolean isOpened() {
        // Like the gesture and fingerprint variants, this reports true for any page in the shared
        // lock activity.
        return BaseApplication.currentActivity != null && BaseApplication.currentActivity.getClass().equals(LockScreenActivityNormal.class);
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {

    }

    @Override
    public boolean toggleEnable() {
        return false;
    }
}
