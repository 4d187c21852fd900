package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Build;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.quaviro.link.business.SettingBusiness;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.fragment.AboutFragment;
import com.quaviro.sled.fragment.AdviceFragment;
import com.quaviro.sled.fragment.BindDevicesFragment;
import com.quaviro.sled.fragment.ChangeLanguageFragment;
import com.quaviro.sled.fragment.ChangePwdFragment;
import com.quaviro.sled.fragment.ClearCacheFragment;
import com.quaviro.sled.fragment.ClearChatMsgFragemnt;
import com.quaviro.sled.fragment.DiagosisMainFragment;
import com.quaviro.sled.fragment.LockScreenSettingsFragment;
import com.quaviro.sled.fragment.MessageAlertSettingFragment;
import com.quaviro.sled.fragment.MyDynamicFragment;
import com.quaviro.sled.fragment.MySelfFragment;
import com.quaviro.sled.fragment.PersonalInfoFragment;
import com.quaviro.sled.fragment.ReplcePhoneFragment;
import com.quaviro.sled.fragment.SettingPwdFragment;
import com.quaviro.sled.fragment.TextSizeSettingFragment;
import com.quaviro.sled.http.ConfigService;
import com.quaviro.sled.lockscreen.FaceLockScreen;
import com.quaviro.sled.lockscreen.ILockScreen;
import com.quaviro.sled.lockscreen.LockScreenProvider;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.empty.EmptySettingApi;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.extension.RxHelper;

/**
 * The settings module: alert switches, text size, language, the lock screens and the screens of
 * the "me" tab. Switches are kept per signed-in user.
 */
public class SettingApi extends EmptySettingApi {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("link_setting", Context.MODE_PRIVATE);
    }

    private static String key(Context context, String name) {
        return name + "_" + SharedPrefManager.getInstance(context).getLoginUserId();
    }

    private static boolean get(Context context, String name, boolean def) {
        return sp(context).getBoolean(key(context, name), def);
    }

    private static void set(Context context, String name, boolean value) {
        sp(context).edit().putBoolean(key(context, name), value).commit();
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void start(Context context, Class<? extends androidx.fragment.app.Fragment> fragment) {
        start(context, NormalFragmentActivity.makeIntent(context, fragment));
    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public boolean getSysNotifyState(Context context) { return get(context, "sysNotify", true); }
    @Override
    public void setSysNotifyState(Context context, boolean state) { set(context, "sysNotify", state); }
    @Override
    public boolean getSoundState(Context context) { return get(context, "sound", true); }
    @Override
    public void setSoundState(Context context, boolean state) { set(context, "sound", state); }
    @Override
    public boolean getVibrateState(Context context) { return get(context, "vibrate", true); }
    @Override
    public void setVibrateState(Context context, boolean state) { set(context, "vibrate", state); }
    @Override
    public boolean getChatMsgState(Context context) { return get(context, "chatMsg", true); }
    @Override
    public void setChatMsgState(Context context, boolean state) { set(context, "chatMsg", state); }

    @Override
    public float getTextSizeMultiple() {
        Context context = BaseApplication.Instance;
        SharedPrefManager manager = SharedPrefManager.getInstance(context);
        // 16 is the middle size of the text size screen, the normal one.
        return manager.getTextSize(manager.getLoginUserId()) / 16f;
    }

    @Override
    public String getCurrentLanguage(Context context) {
        Locale locale = SharedPrefManager.getInstance(context).getStoreLanguage();
        if (Locale.ROOT.equals(locale))
            locale = Locale.getDefault();
        return locale.toLanguageTag();
    }

    /**
     * The server's system configuration replaces the SystemConfig rows (all in one transaction) and
     * their cache is dropped; a failed request or write throws and leaves the rows as they were.
     */
    @Override
    public boolean syncSystemConfigData() throws Exception {
        List<SystemConfigModel> configs = RxHelper.getNextFirstResult(ConfigService.Instance.getSystemConfigsList());
        ActiveAndroid.beginTransaction();
        try {
            new Delete().from(SystemConfigModel.class).execute();
            for (SystemConfigModel config : configs)
                config.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        SystemConfigModel.reset();
        return true;
    }

    @Override
    public boolean isEnableGestureLock(Context context) { return get(context, "gestureLock", false); }
    @Override
    public void setEnableGestureLock(Context context, boolean enable) { set(context, "gestureLock", enable); }
    @Override
    public boolean isEnableFaceLock(Context context) { return get(context, "faceLock", false); }
    @Override
    public void setEnableFaceLock(Context context, boolean enable) { set(context, "faceLock", enable); }
    @Override
    public boolean isEnableFingerprintLock(Context context) { return get(context, "fingerprintLock", false); }
    @Override
    public void setEnableFingerprintLock(Context context, boolean enable) { set(context, "fingerprintLock", enable); }
    @Override
    public boolean isEnableWiiAuthFaceLock(Context context) { return get(context, "wiiAuthFaceLock", false); }
    @Override
    public void setEnableWiiAuthFaceLock(Context context, boolean enable) { set(context, "wiiAuthFaceLock", enable); }

    @Override
    public String getLockScreenPwd(Context context) {
        return SharedPrefManager.getInstance(context).getLockScreenPwd();
    }

    @Override
    public void setLockScreenPwd(Context context, String pwd) {
        SharedPrefManager.getInstance(context).setLockScreenPwd(pwd);
        setEnableGestureLock(context, pwd != null);
    }

    @Override
    public boolean isEnableLockScreen() {
        return LockScreenProvider.getInstance().isEnable();
    }

    @Override
    public ILockScreen getLockScreenImpl() {
        return LockScreenProvider.getInstance().getLockScreenImpl();
    }

    @Override
    public void tryShowDialogOnForcedToEnable(Context context) {
        LockScreenProvider.getInstance().tryShowDialogOnForcedToEnable(context);
    }

    @Override
    public void checkOldScreenPwd(Context context) {
        // The pattern is kept per user in SharedPrefManager from the first set; there is no older store to move.
    }

    @Override
    public Intent makeCheckLockScreenIntent(Context context, boolean underStatusLock) {
        ILockScreen lockScreen = getLockScreenImpl();
        return lockScreen == null ? null : lockScreen.createLockScreenActivityIntent(context, underStatusLock);
    }

    @Override
    public void goLockScreenActivity(Context context, boolean underStatusLock) {
        Intent intent = makeCheckLockScreenIntent(context, underStatusLock);
        if (intent != null)
            start(context, intent);
    }

    @Override
    public Intent makeLockScreenSettingsIntent(Context context) {
        return NormalFragmentActivity.makeIntent(context, LockScreenSettingsFragment.class);
    }

    @Override
    public void goLockScreenSettingsActivity(Context context) { start(context, makeLockScreenSettingsIntent(context)); }
    @Override
    public void goTextSizeSettingActivity(Context context) { start(context, TextSizeSettingFragment.class); }
    @Override
    public void startChangeLanguageFragment(Context context) { start(context, ChangeLanguageFragment.class); }
    @Override
    public void goPersonalInfoActivity(Context context) { start(context, PersonalInfoFragment.class); }
    @Override
    public void goClearCacheActivity(Context context) { start(context, ClearCacheFragment.class); }
    @Override
    public void goClearChatFragment(Context context) { start(context, ClearChatMsgFragemnt.class); }
    @Override
    public void gotoMySelfActivity(Context context) { start(context, MySelfFragment.class); }
    @Override
    public Intent getAboutActivityIntent(Context context) { return NormalFragmentActivity.makeIntent(context, AboutFragment.class); }
    @Override
    public void goAboutActivity(Context context) { start(context, getAboutActivityIntent(context)); }
    @Override
    public void goDiagnosisNetworkActivity(Context context) { start(context, DiagosisMainFragment.class); }
    @Override
    public void goBindDevicesActivity(Context context) { start(context, BindDevicesFragment.class); }
    @Override
    public void goAdvicesActivity(Context context) { start(context, AdviceFragment.class); }
    @Override
    public void goMessageAlertSettingActivity(Context context) { start(context, MessageAlertSettingFragment.class); }
    @Override
    public void goChanagePwdActivity(Context context) { start(context, SettingPwdFragment.class); }
    @Override
    public void goReplacePhoneActivity(Context context) { start(context, ReplcePhoneFragment.class); }

    /**
     * The prompt to set a password (isSetPwd) opens the change password page at once, as the first
     * sign-in's page; else the page that checks the current password comes first.
     */
    @Override
    public void goChanagePwdActivity(Context context, Activity activity, boolean isSetPwd) {
        if (!isSetPwd) {
            goChanagePwdActivity(activity);
            return;
        }
        Intent intent = NormalFragmentActivity.makeIntent(activity, ChangePwdFragment.class);
        intent.putExtra("is_first_forward", true);
        activity.startActivity(intent);
    }

    /**
     * The page of the user's own post account (its posts, mentions, comments, drafts), as the
     * account views open another's; the account is the one the sign-in's sync kept for the user.
     */
    @Override
    public Intent getMyDynamicActivityintent(Context context) {
        BlogAccountModel account = MicroblogOperateApi.getMicroblogAccountByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        Intent intent = NormalFragmentActivity.makeIntent(context, MyDynamicFragment.class);
        if (account != null) {
            CommonStatic.currBlogAccount = account;
            intent.putExtra("model", account);
            intent.putExtra("name", account.getAccountName());
            intent.putExtra("account_type", account.getAccountType());
        }
        return intent;
    }

    /** Voice messages play through the earpiece (not the speaker) while this is on. */
    @Override
    public boolean isCommunicationModeEnable(Context context) { return get(context, "communicationMode", false); }
    @Override
    public void setCommunicationModeEnable(Context context, boolean isEnable) { set(context, "communicationMode", isEnable); }

    /**
     * The face lock screen as a check the user may leave with back; with finishOnRespond a face
     * that fails ends it, and the result says so.
     */
    @Override
    public Intent makeFaceLockIntent(Context context, boolean finishOnRespond) {
        Intent intent = new FaceLockScreen().createLockScreenActivityIntent(context, true);
        intent.putExtra(INTENT_KEY_FINISH_ON_RESPOND_WHEN_FACE, finishOnRespond);
        return intent;
    }

    /** The face check whose captured face the face module verifies at the server. */
    @Override
    public Intent makeFaceCaptureLockIntent(Context context) {
        return makeFaceLockIntent(context, true).putExtra(IFaceVerifyApi.DO_SERVER_FACE_VERIFY, true);
    }

    /**
     * The launcher shortcuts of chats of one type (5: accounts), as CreateShortcutHelper names
     * them, show their unread count after the name: the one of that id, or all when id is null.
     */
    @Override
    public void updateAllShortcut(Context context, int type, String id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
            return;
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        List<ShortcutInfo> shortcuts = new ArrayList<>(manager.getPinnedShortcuts());
        shortcuts.addAll(manager.getDynamicShortcuts());
        List<ShortcutInfo> updated = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts) {
            String talkWithId = shortcut.getId().replaceFirst("^(d_)?" + type + "_", "");
            String name = shortcut.getIntent() == null ? null : shortcut.getIntent().getStringExtra("_name");
            if (talkWithId.equals(shortcut.getId()) || name == null || (id != null && !id.equals(talkWithId)))
                continue;
            DChatConversationModel chat = ChatConversationManager.getInstance().find(talkWithId);
            int unread = chat == null ? 0 : chat.getUnreadCount();
            updated.add(new ShortcutInfo.Builder(context, shortcut.getId()).setShortLabel(unread > 0 ? name + " (" + unread + ")" : name).build());
        }
        manager.updateShortcuts(updated);
    }

    /**
     * The server's command for a lost device, or one barred from syncing (AppInit.dealUnbindDevice,
     * before it signs the user out): the signed-in user's local data goes. The caches and the
     * app's folders, the user's files among them, as the clear cache page clears them; every row
     * of the user's database (messages, conversations, contacts, mail, apps, posts); the user's
     * entries in this module's and the session's preferences, with the saved password; and the
     * mark that the user's contacts were fetched, so that the next sign-in fetches them again.
     */
    @Override
    public void clearData(Context context) {
        String userId = SharedPrefManager.getInstance(context).getLoginUserId();
        SettingBusiness.clearSystemCache(context);
        SQLiteDatabaseCompat db = Cache.openDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and name not like 'sqlite%' and name != 'android_metadata'", null)) {
            while (cursor.moveToNext())
                tables.add(cursor.getString(0));
        }
        db.beginTransaction();
        try {
            for (String table : tables)
                db.execSQL("delete from \"" + table + "\"");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        ChatConversationManager.getInstance().reset();
        ModuleApiManager.getContactApi().resetHasBaseDataFlag(userId);
        SharedPrefManager.removeUserEntries(sp(context), userId);
        SharedPrefManager.getInstance(context).forgetUser(userId);
    }
}
