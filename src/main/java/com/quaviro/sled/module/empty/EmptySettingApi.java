/*
 * Answers every ISettingApi call with a fixed result and keeps no fields, so nothing passed to a
 * setter can be read back. Boolean getters return constants, with true for sound, vibrate,
 * notifications, chat messages and reminders and false for the locks and communication mode.
 * Navigation methods and most setters only call the inherited doNothing(). Intent factories return
 * either null or an intent for TestFragment hosted in NormalFragmentActivity, so callers must
 * handle null before starting anything. The only lookup is the module name, read from a string
 * resource through UITools.
 */
package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.TestFragment;
import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

public class EmptySettingApi extends EmptyApi implements ISettingApi{
    @Override
    public String getModuleName() {
        // The label is resolved from R.string.setting_text on each call rather than cached.
        return UITools.getLocaleTextResource(R.string.setting_text);
    }

    @Override
    public void clearData(Context context) {
        doNothing();
    }

    @Override
    public boolean getSoundState(Context context) {
        doNothing();
        // Always true, even after setSoundState(context, false), because the setter stores
        // nothing.
        return true;
    }

    @Override
    public void setSoundState(Context context, boolean state) {
        doNothing();
    }

    @Override
    public boolean getVibrateState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setVibrateState(Context context, boolean state) {
        doNothing();
    }

    @Override
    public boolean getSysNotifyState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setSysNotifyState(Context context, boolean state) {
        doNothing();
    }

    @Override
    public boolean getChatMsgState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public void setChatMsgState(Context context, boolean state) {
        doNothing();
    }

    @Override
    public String getLockScreenPwd(Context context) {
        doNothing();
        // Null rather than an empty string, so code that compares or measures the password has to
        // null-check first.
        return null;
    }

    @Override
    public void setLockScreenPwd(Context context, String pwd) {
        doNothing();
    }

    @Override
    public void goChanagePwdActivity(Context context, Activity activity, boolean canBack) {
        doNothing();
    }

    @Override
    public void setDynamicRemindState(final Context context,
                                      boolean state) {
        doNothing();
    }

    @Override
    public void setaPeopleState(final Context context,
                                boolean state) {
        doNothing();
    }

    @Override
    public boolean getaPeopleState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public boolean getDynamicRemindState(Context context) {
        doNothing();
        return true;
    }

    @Override
    public float getTextSizeMultiple() {
        doNothing();
        // A neutral multiplier: a base text size of 14 times 1f stays 14, so scaled text keeps its
        // normal size.
        return 1f;
    }

    @Override
    public void goLockScreenActivity(Context context, boolean canBack) {
        doNothing();
    }

    @Override
    public void goMyDynamicActivity(Context context) {
        doNothing();
    }

    @Override
    public Intent getMyDynamicActivityintent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void goAboutActivity(final Context context) {
        doNothing();
    }

    @Override
    public void goPersonalInfoActivity(Context context) {
        doNothing();
    }

    @Override
    public void goScanActivity(Context context) {
        doNothing();
    }

    @Override
    public void goMessageAlertSettingActivity(Context context) {
        doNothing();
    }

    @Override
    public void goSyncActivity(Context context) {
        doNothing();
    }

    @Override
    public void goClearCacheActivity(Context context) {
        doNothing();
    }

    @Override
    public void goFunctionActivity(Context context) {
        doNothing();
    }

    @Override
    public void goLockScreenSettingsActivity(Context context) {
        doNothing();
    }

    @Override
    public void goChanagePwdActivity(Context context) {
        doNothing();
    }

    @Override
    public void goTextSizeSettingActivity(Context context) {
        doNothing();
    }

    @Override
    public void goBindDevicesActivity(Context context) {
        doNothing();
    }

    @Override
    public boolean isEnableGestureLock(Context context) {
        doNothing();
        // The gesture, face and fingerprint lock queries all report false, matching
        // isEnableLockScreen().
        return false;
    }

    @Override
    public void setEnableGestureLock(Context context, boolean enableGestureLock) {
        doNothing();
    }

    @Override
    public boolean isEnableFaceLock(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setEnableFaceLock(Context context, boolean enableFaceLock) {
        doNothing();
    }

    @Override
    public boolean isEnableFingerprintLock(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setEnableFingerprintLock(Context context, boolean enableFaceLock) {
        doNothing();
    }

    @Override
    public boolean isEnableWiiAuthFaceLock(Context context){
        return false;
    }

    @Override
    public void setEnableWiiAuthFaceLock(Context context, boolean enableWiiAuthFace){
    }

    @Override
    public boolean isCommunicationModeEnable(Context context) {
        doNothing();
        return false;
    }

    @Override
    public void setCommunicationModeEnable(Context context, boolean isEnable) {
        doNothing();
    }

    @Override
    public Intent makeFaceLockIntent(Context context, boolean isNeedResult) {
        doNothing();
        // isNeedResult is ignored, so the intent is the same whether or not the caller starts it
        // for a result.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeFaceCaptureLockIntent(Context context){
        doNothing();
        // Returns null, unlike makeFaceLockIntent, which always builds an intent.
        return null;
    }

    @Override
    public Intent makeCheckLockScreenIntent(Context context, boolean isNeedResult) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent makeLockScreenSettingsIntent(Context context) {
        doNothing();
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void checkOldScreenPwd(Context context) {
        doNothing();
    }

    @Override
    public void goAdvicesActivity(Context context) {
        doNothing();
    }

    @Override
    public void goDiagnosisNetworkActivity(Context context) {
        doNothing();
    }

    @Override
    public void syncBusinessConfigs() {

    }

    @Override
    public String getBusinessConfigs(String key) {
        // Returns null for every key, including keys a caller expects to be present.
        return null;
    }

    @Override
    public boolean syncSystemConfigData() throws Exception {
        doNothing();
        // Reports success without doing any work and never throws, despite the throws clause.
        return true;
    }

    @Override
    public void goReplacePhoneActivity(Context context) {
        doNothing();
    }

    @Override
    public void goClearChatFragment(Context context) {
        doNothing();
    }

    @Override
    public void startChangeLanguageFragment(Context context) {
        doNothing();
    }

    @Override
    public String getCurrentLanguage(Context context) {
        doNothing();
        // Fixed language tag, returned whatever the context is and whether or not
        // startChangeLanguageFragment was called.
        return "zh-cn";
    }

    @Override
    public boolean isEnableLockScreen() {
        doNothing();
        // False here and a null getLockScreenImpl() go together: the lock screen reports as off
        // and no implementation is offered.
        return false;
    }

    @Override
    public ILockScreen getLockScreenImpl() {
        doNothing();
        return null;
    }

    @Override
    public void gotoMySelfActivity(Context context) {
        doNothing();
    }

    @Override
    public void createAccountShortcut(Context context, DAccountModel account, boolean isCreate,
                                      Method.Action actionBefore,
                                      Method.Action1<JSONObject> actionSuccess, Method.Action1<JSONObject> actionError) {
    }

    @Override
    public Intent getAboutActivityIntent(Context context) {
        doNothing();
        return null;
    }

    @Override
    public void updateAllShortcut(Context context, int delte,String accountId) {
    }

    @Override
    public Intent getFaceVerifySettingIntent(Context context) {
        // Builds the TestFragment intent directly, without the doNothing() call used by the other
        // intent factories.
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public Intent getFaceServiceAgreementIntent(Context context){
        return NormalFragmentActivity.makeIntent(context, TestFragment.class);
    }

    @Override
    public void sendAppLogs(Context context){

    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context){

    }

}
