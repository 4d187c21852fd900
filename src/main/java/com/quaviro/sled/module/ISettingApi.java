/*
 * Declares the settings module's contract. It pairs Context-scoped getters and setters for
 * notification, sound, vibration and lock toggles with calls that open settings screens or return
 * Intents for them. It also covers config sync, the lock-screen password, face, gesture and
 * fingerprint lock switches, and account shortcut creation. It has one constant and no state.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public interface ISettingApi {
    /**
     * As an interface field it is implicitly public static final, so callers read it through
     * ISettingApi without an instance.
     */
    String INTENT_KEY_FINISH_ON_RESPOND_WHEN_FACE = "finishOnRespondWhenFace";
    boolean getSysNotifyState(Context context);
    void setSysNotifyState(Context context, boolean state);
    boolean getSoundState(Context context);
    void setSoundState(Context context, boolean state);
    boolean getVibrateState(Context context);
    void setVibrateState(Context context, boolean state);
    void setChatMsgState(Context context, boolean state);
    boolean getChatMsgState(Context context);
    boolean getaPeopleState(Context context);
    void setaPeopleState(Context context, boolean state);
    boolean getDynamicRemindState(Context context);
    void setDynamicRemindState(Context context, boolean state);
    Intent getMyDynamicActivityintent(Context context);
    /**
     * Returns a float and takes no Context, unlike the boolean getters around it.
     */
    float getTextSizeMultiple();
    void goTextSizeSettingActivity(Context context);
    void goPersonalInfoActivity(Context context);
    void goReplacePhoneActivity(Context context);
    void startChangeLanguageFragment(Context context);

    void goChanagePwdActivity(Context context);
    /**
     * Overload taking both a Context and an Activity plus an isSetPwd flag.
     */
    void goChanagePwdActivity(Context context, Activity activity, boolean isSetPwd);

    String getCurrentLanguage(Context context);

    void goSyncActivity(Context context);
    void goScanActivity(Context context);

    void goClearCacheActivity(Context context);
    void goClearChatFragment(Context context);
    void goMyDynamicActivity(Context context);
    void goLockScreenSettingsActivity(Context context);
    /**
     * goLockScreenActivity and makeCheckLockScreenIntent both take underStatusLock; the make
     * variant returns an Intent for the caller to start.
     */
    void goLockScreenActivity(Context context, boolean underStatusLock);
    Intent makeLockScreenSettingsIntent(Context context);
    Intent makeCheckLockScreenIntent(Context context, boolean underStatusLock);
    void gotoMySelfActivity(Context context);
    void goAboutActivity(Context context);
    Intent getAboutActivityIntent(Context context);
    void goMessageAlertSettingActivity(Context context);
    void goDiagnosisNetworkActivity(Context context);
    void goFunctionActivity(Context context);
    void sendAppLogs(Context context);
    void goBindDevicesActivity(Context context);
    void goAdvicesActivity(Context context);
    void syncBusinessConfigs();
    String getBusinessConfigs(String configName);
    /**
     * Unlike syncBusinessConfigs, this returns a boolean and declares Exception, so callers must
     * catch it.
     */
    boolean syncSystemConfigData() throws Exception;
    Intent getFaceVerifySettingIntent(Context context);

    boolean isCommunicationModeEnable(Context context);
    void setCommunicationModeEnable(Context context, boolean isEnable);

    /**
     * Each lock type has its own boolean getter and setter pair, all taking a Context;
     * isEnableLockScreen below takes none.
     */
    boolean isEnableGestureLock(Context context);
    void setEnableGestureLock(Context context, boolean isEnable);
    boolean isEnableFaceLock(Context context);
    Intent getFaceServiceAgreementIntent(Context context);
    void setEnableFaceLock(Context context, boolean isEnable);
    boolean isEnableWiiAuthFaceLock(Context context);
    void setEnableWiiAuthFaceLock(Context context, boolean isEnable);
    boolean isEnableFingerprintLock(Context context);
    void setEnableFingerprintLock(Context context, boolean isEnable);
    Intent makeFaceLockIntent(Context context, boolean finishOnRespond);
    Intent makeFaceCaptureLockIntent(Context context);
    boolean isEnableLockScreen();
    /**
     * The lock-screen password passes as a plain String in both directions.
     */
    String getLockScreenPwd(Context context);
    void setLockScreenPwd(Context context, String pwd);
    ILockScreen getLockScreenImpl();
    void updateAllShortcut(Context context, int size, String name);
    void tryShowDialogOnForcedToEnable(Context context);
    void checkOldScreenPwd(final Context context);
    /**
     * Three callbacks report outcomes: onFail takes no argument, while onSuccess and onError each
     * receive a JSONObject.
     */
    void createAccountShortcut(final Context context, final DAccountModel accountModel, final boolean isIfCompatible, final Method.Action onFail,final  Method.Action1<JSONObject> onSuccess,final Method.Action1<JSONObject> onError);
    void clearData(final Context context);
}
