package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import bingo.lightapp.ICallback;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.discovery.R;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.exception.ActionUnsupportedException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.fragment.UnityCollectionFragment;
import com.quaviro.sled.lockscreen.FaceLockScreen;
import com.quaviro.sled.lockscreen.FingerprintLockScreen;
import com.quaviro.sled.lockscreen.GestureLockScreen;
import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.lockscreen.WiiAuthFaceLockScreen;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.module.ISettingApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.speechassistant.SpeechAssistantFragment;
import com.quaviro.sled.util.ACache;
import com.quaviro.sled.util.AppUpgradeManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.AppActivity;
import com.quaviro.sled.view.extend.itemview.SwitchItemView;

/**
 * [OpenBuiltIn] key=…: opens one of the app's own screens through the module that has it (the
 * menus of the settings, the contact cards, light apps and the speech assistant name these keys).
 * ScanCode scans a code and runs what it holds (scanQRCodeForBT hands it to a light app); OpenApp
 * opens a light app (appCode, eCode, appUrl); the card keys take the card's userId, userName,
 * orgid, groupId or groupName; the share keys share a light app's content. A switch row's key
 * (SysNotify, ChatMsg, CommunicationMode, Enable…Lock) turns over the state that holds, which the
 * row then shows and which is kept under the row's tag ("OpenBuiltIn->key").
 */
public class BuiltInActionInvoker extends BaseActionInvoker {

    public BuiltInActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String key = params.getProperty("key", "").trim();
        ISettingApi settings = ModuleApiManager.getSettingApi();
        switch (key) {
            case "ScanCode":
                BuiltInActionBusiness.scanQRCodeCore((CMBaseActivity) context, true, false, params, extra, null, null, null);
                break;
            case "scanQRCodeForBT":
                scanForLightApp();
                break;
            case "OpenApp":
                OpenAppActionInvoker openApp = new OpenAppActionInvoker(context);
                openApp.init("OpenApp", params, extra, bindServiceModel);
                openApp.invoke();
                break;
            case "ShareContent":
                share().share();
                break;
            case "ShareToMessage":
                share().ShareToMessage();
                break;
            case "ShareToBlog":
                share().ShareToBlog();
                break;
            case "SpeechAssistant":
                start(NormalFragmentActivity.makeIntent(context, SpeechAssistantFragment.class));
                break;
            case "OnlineServicer":
                ModuleApiManager.getContactApi().goOnlineServicerChat(context);
                break;
            case "DcApp":
                ModuleApiManager.getAppApi().startAppMarketActivity(context);
                break;
            case "AppDesktop":
                ModuleApiManager.getAppApi().startDesktopActivity(context);
                break;
            case "ClearApp":
                ModuleApiManager.getAppApi().gotoClearApp(context);
                break;
            case "Applet":
                start(new Intent(context, AppActivity.class));
                break;
            case "ServiceHall":
                start(ModuleApiManager.getDiscoveryApi().makeServiceMarketDesktopActivityIntent(context));
                break;
            case "Disk":
                start(ModuleApiManager.getDisk2Api().makeMainIntent(context));
                break;
            case "DcMicroBlog":
                Intent blogs = ModuleApiManager.getMicroblogApi().getBlogMainActivityIntent(context);
                if (params.containsKey("displayType"))
                    blogs.putExtra("displayType", Integer.parseInt(params.getProperty("displayType")));
                start(blogs);
                break;
            case "MyMicroBlog":
                start(settings.getMyDynamicActivityintent(context));
                break;
            case "BlogCard":
                boolean org = params.containsKey("orgid");
                // the organisation card sets only its orgid: the department's name is its model's
                String name = org ? DOrganizationModel.getById(params.getProperty("orgid")).getName() : params.getProperty("userName");
                ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(context, name,
                        params.getProperty(org ? "orgid" : "userId"),
                        org ? BlogAccountModel.ACCOUNT_TYPE_DEPARTMENT : BlogAccountModel.ACCOUNT_TYPE_COMMON);
                break;
            case "SearchMessage":
                start(ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(context,
                        Integer.parseInt(params.getProperty("talkWithType", "1")), params.getProperty("userId"), params.getProperty("userName")));
                break;
            case "GroupBlogList":
                ModuleApiManager.getMicroblogApi().startGroupBlogListActivity(context, params.getProperty("groupName"),
                        params.getProperty("groupId"), null, null, null);
                break;
            case "GroupAnnouncementList":
                ModuleApiManager.getContactApi().startBulletinListActivity(context, params.getProperty("groupId"));
                break;
            case "CheckInList":
                ModuleApiManager.getSignInApi().startSignInList(context, params.getProperty("groupId"));
                break;
            case "Schedule":
                ModuleApiManager.getScheduleApi().startScheduleFragment(context);
                break;
            case "SignIn":
                ModuleApiManager.getSignInApi().startSignIn(context);
                break;
            case "Attendance":
                ModuleApiManager.getSignInApi().startAttendence(context);
                break;
            case "TeamWork":
                ModuleApiManager.getTeamWorkApi().startMySelfWork(context);
                break;
            case "UnityCollection":
                start(NormalFragmentActivity.makeIntent(context, UnityCollectionFragment.class));
                break;
            case "Mail":
                ModuleApiManager.getEmailApi().startGzEMail(context);
                break;
            case "ChangePwd":
                settings.goChanagePwdActivity(context);
                break;
            case "ReplacePhone":
                settings.goReplacePhoneActivity(context);
                break;
            case "BindDevices":
                settings.goBindDevicesActivity(context);
                break;
            case "Privacy":
                ModuleApiManager.getContactApi().startSettingPrivacy(context);
                break;
            case "LockScreen":
                settings.goLockScreenSettingsActivity(context);
                break;
            case "MessageAlert":
                settings.goMessageAlertSettingActivity(context);
                break;
            case "Language":
                settings.startChangeLanguageFragment(context);
                break;
            case "TextSize":
                settings.goTextSizeSettingActivity(context);
                break;
            case "ClearCache":
                settings.goClearCacheActivity(context);
                break;
            case "ClearChat":
                settings.goClearChatFragment(context);
                break;
            case "About":
                settings.goAboutActivity(context);
                break;
            case "Advice":
                settings.goAdvicesActivity(context);
                break;
            case "DiagnosisNetwork":
                settings.goDiagnosisNetworkActivity(context);
                break;
            case "CheckVersion":
                checkVersion();
                break;
            case "Logout":
                ModuleApiManager.getAuthApi().cancellation(context);
                break;
            case "SysNotify":
            case "ChatMsg":
            case "CommunicationMode":
            case "EnableGestureLock":
            case "EnableFingerprintLock":
            case "EnableFaceLock":
            case "EnableWiiAuthFaceLock":
                turnOver(key);
                break;
            default:
                BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.action_unsupport_update_to_open), Toast.LENGTH_SHORT);
                throw new ActionUnsupportedException("OpenBuiltIn key not supported: " + key);
        }
    }

    protected void start(Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected ShareActionInvoker share() {
        ShareActionInvoker share = new ShareActionInvoker(context);
        share.init("Share", params, extra, bindServiceModel);
        return share;
    }

    /** The scanned text goes back to the light app (extra), handled first when isHandleResult is true. */
    protected void scanForLightApp() {
        final ICallback callback = extra instanceof ICallback ? (ICallback) extra : null;
        Method.Action1<String> success = new Method.Action1<String>() {
            @Override
            public void invoke(String code) {
                if (callback != null)
                    callback.success(code);
            }
        };
        Method.Action1<String> error = new Method.Action1<String>() {
            @Override
            public void invoke(String message) {
                if (callback != null)
                    callback.error(message);
            }
        };
        BuiltInActionBusiness.scanQRCodeCore((CMBaseActivity) context, "true".equals(params.getProperty("isHandleResult")), false,
                params, extra, success, error, error);
    }

    /** Asks the server for the program's release: a newer one is offered, else the user is told this one is the latest. */
    protected void checkVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AppUpgradeManager.UpgradeInfo info = AppUpgradeManager.getRemoteUpgradeInfo();
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && info.isNeedUpgrade())
                            AppUpgradeManager.showAlert(info);
                        else
                            BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.entry_latest_version), Toast.LENGTH_SHORT);
                    }
                });
            }
        }).start();
    }

    /**
     * A switch row was tapped: the state that holds is turned over and set, and the row (told by
     * extra) then shows it. A lock whose toggleEnable() refuses stays as it is; the gesture lock is turned on by
     * drawing its pattern, the fingerprint lock only where the phone has a finger enrolled.
     */
    @SuppressWarnings("unchecked")
    protected void turnOver(String key) {
        ISettingApi settings = ModuleApiManager.getSettingApi();
        String tag = actionName + "->" + key;
        boolean on = false;
        ILockScreen lock = null;
        switch (key) {
            case "SysNotify":
                on = !stateOf(context, key);
                settings.setSysNotifyState(context, on);
                break;
            case "ChatMsg":
                on = !stateOf(context, key);
                settings.setChatMsgState(context, on);
                break;
            case "CommunicationMode":
                on = !stateOf(context, key);
                settings.setCommunicationModeEnable(context, on);
                break;
            case "EnableGestureLock":
                lock = new GestureLockScreen();
                on = !lock.isEnabled();
                if (lock.toggleEnable())
                    break;
                if (on && settings.getLockScreenPwd(context) == null)
                    settings.goLockScreenSettingsActivity(context);
                else
                    settings.setEnableGestureLock(context, on);
                break;
            case "EnableFingerprintLock":
                lock = new FingerprintLockScreen();
                on = !lock.isEnabled();
                if (lock.toggleEnable())
                    break;
                try {
                    if (on)
                        FingerprintLockScreen.checkFingerprintEnable();
                    settings.setEnableFingerprintLock(context, on);
                } catch (CustomException e) {
                    BaseApplication.Instance.postToast(e.getMessage(), Toast.LENGTH_SHORT);
                }
                break;
            case "EnableFaceLock":
                lock = new FaceLockScreen();
                on = !lock.isEnabled();
                if (!lock.toggleEnable())
                    settings.setEnableFaceLock(context, on);
                break;
            case "EnableWiiAuthFaceLock":
                lock = new WiiAuthFaceLockScreen();
                on = !lock.isEnabled();
                if (!lock.toggleEnable())
                    settings.setEnableWiiAuthFaceLock(context, on);
                break;
        }
        if (lock != null)
            on = lock.isEnabled();
        ACache.get(context).put(tag, on ? "1" : "0");
        if (extra instanceof Method.Action1)
            ((Method.Action1<Boolean>) extra).invoke(on);
    }

    /** The state that holds for a switch row's key. */
    static boolean stateOf(Context context, String key) {
        ISettingApi settings = ModuleApiManager.getSettingApi();
        switch (key) {
            case "SysNotify":
                return settings.getSysNotifyState(context);
            case "ChatMsg":
                return settings.getChatMsgState(context);
            case "CommunicationMode":
                return settings.isCommunicationModeEnable(context);
            case "EnableGestureLock":
                return new GestureLockScreen().isEnabled();
            case "EnableFingerprintLock":
                return new FingerprintLockScreen().isEnabled();
            case "EnableFaceLock":
                return new FaceLockScreen().isEnabled();
            default:
                return new WiiAuthFaceLockScreen().isEnabled();
        }
    }

    /**
     * The switch rows show what holds, also where it was set elsewhere (a default, the pattern page, a
     * forced lock): each state is kept under its row's tag and the rows on screen are told.
     */
    public static void showSwitchStates(Context context) {
        for (String key : new String[]{"SysNotify", "ChatMsg", "CommunicationMode", "EnableGestureLock",
                "EnableFingerprintLock", "EnableFaceLock", "EnableWiiAuthFaceLock"}) {
            boolean on = stateOf(context, key);
            ACache.get(context).put("OpenBuiltIn->" + key, on ? "1" : "0");
            SwitchItemView.sendValueChangedBroadcast("OpenBuiltIn->" + key, on);
        }
    }
}
