package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The saved session and the per-user settings, in the SharedPreferences file "SharedPrefManager":
 * login name, password and user id, the SSO tokens, the enterprise, and flags that screens keep
 * per user (keys end with the user id). AuthManager restores a login from it at start.
 */
public class SharedPrefManager {
    protected static final String SP_NAME = "SharedPrefManager";
    protected static SharedPrefManager instance;

    protected Context appContext;
    protected SharedPreferences sp;

    /**
     * A token and the time (ms since 1970) it expires at; -1 when its life is unknown.
     */
    public static class LinkToken {
        public String token;
        public long expiresTime;

        public LinkToken(String token, long expiresTime) {
            this.token = token;
            this.expiresTime = expiresTime;
        }
    }

    protected SharedPrefManager(Context appContext) {
        this.appContext = appContext;
        sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != appContext)
            instance = new SharedPrefManager(appContext);
        return instance;
    }

    protected static SharedPreferences getSp(Context context) {
        return getInstance(context).sp;
    }

    protected String getString(String key) {
        return sp.getString(key, null);
    }

    protected void putString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    protected boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    protected void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    // ---- login ----

    public String getLoginName() { return getString("loginName"); }
    public void setLoginName(String loginName) { putString("loginName", loginName); }
    public String getLoginPwd() { return getString("loginPwd"); }
    public void setLoginPwd(String loginPwd) { putString("loginPwd", loginPwd); }
    public String getLoginUserId() { return getString("loginUserId"); }
    public void setLoginUserId(String userId) { putString("loginUserId", userId); }
    /** "1" while a login may be restored at start, "0" after a logout. */
    public String getLoginAutoLogin() { return getString("loginAutoLogin"); }
    public void setLoginAutoLogin(String autoLogin) { putString("loginAutoLogin", autoLogin); }
    /** The name the login screen shows first. */
    public String getRememberName() { return getString("rememberName"); }
    public void setRememberName(String name) { putString("rememberName", name); }
    public String getLastLoginName() { return getString("lastLoginName"); }
    public void setLastLoginName(String name) { putString("lastLoginName", name); }
    public boolean getIsFirstLogin() { return getBoolean("isFirstLogin", true); }
    public void setIsFirstLogin(boolean isFirstLogin) { putBoolean("isFirstLogin", isFirstLogin); }
    public boolean getIsApnsForceLogin() { return getBoolean("isApnsForceLogin", false); }
    public void setIsApnsForceLogin(boolean force) { putBoolean("isApnsForceLogin", force); }
    public boolean isAdmin() { return getBoolean("isAdmin", false); }
    public void setIsAdmin(boolean isAdmin) { putBoolean("isAdmin", isAdmin); }
    public String getPermissionInfo() { return getString("permissionInfo"); }
    public void setPermissionInfo(String permission) { putString("permissionInfo", permission); }
    public void setLoginFlag(String userId, String flag) { putString("loginFlag_" + userId, flag); }

    public ATCompileUtil.AuthType getAuthType() {
        String name = getString("authType");
        return TextUtils.isEmpty(name) ? ATCompileUtil.AuthType.DEFAULT : ATCompileUtil.AuthType.valueOf(name);
    }

    public void saveAuthType(ATCompileUtil.AuthType authType) {
        putString("authType", authType == null ? null : authType.name());
    }

    /**
     * Ends the saved session: no login is restored at the next start, and the tokens are dropped.
     */
    public void logout() {
        setLoginAutoLogin("0");
        saveAccessToken(null, 0);
        saveRefreshToken(null, 0);
        saveCipherToken(null);
    }

    /** Forgets a user on this device: the saved password and the entries that name the user. */
    public void forgetUser(String userId) {
        setLoginPwd(null);
        removeUserEntries(sp, userId);
    }

    /** Removes the entries whose key names the user: it ends with _userId, or holds _userId_. */
    public static void removeUserEntries(SharedPreferences preferences, String userId) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet())
            if (key.endsWith("_" + userId) || key.contains("_" + userId + "_"))
                editor.remove(key);
        editor.commit();
    }

    // ---- tokens ----

    public LinkToken getAccessToken() {
        return new LinkToken(getString("accessToken"), sp.getLong("accessTokenExpires", -1));
    }

    public void saveAccessToken(String token, long expiresTime) {
        sp.edit().putString("accessToken", token).putLong("accessTokenExpires", expiresTime).commit();
    }

    public LinkToken getRefreshToken() {
        return new LinkToken(getString("refreshToken"), sp.getLong("refreshTokenExpires", -1));
    }

    public void saveRefreshToken(String token, long expiresTime) {
        sp.edit().putString("refreshToken", token).putLong("refreshTokenExpires", expiresTime).commit();
    }

    public boolean isEmptyAccessToken() { return TextUtils.isEmpty(getAccessToken().token); }
    public boolean isEmptyRefreshToken() { return TextUtils.isEmpty(getRefreshToken().token); }
    public String getCipherToken() { return getString("cipherToken"); }
    public void saveCipherToken(String cipherToken) { putString("cipherToken", cipherToken); }
    /** The SSO ticket-granting token; the cipher token serves as it. */
    public String getTgtToken() { return getCipherToken(); }

    // ---- enterprise ----

    public String getECode() { return getString("eCode"); }
    public void saveECode(String eCode) { putString("eCode", eCode); }
    public String getEName() { return getString("eName"); }
    public void saveEName(String eName) { putString("eName", eName); }

    public boolean getChangedEnterpriseFlag(String userId) { return getBoolean("changedEnterprise_" + userId, false); }
    public void setChangedEnterpriseFlag(String userId, boolean changed) { putBoolean("changedEnterprise_" + userId, changed); }

    public boolean getEnterpriseUIHasChange(Context context, String userId) { return getBoolean("enterpriseUIHasChange_" + userId, false); }
    public void setEnterpriseUIHasChange(Context context, boolean hasChange, String userId) { putBoolean("enterpriseUIHasChange_" + userId, hasChange); }

    public void setLastAppVersion(String userId, int versionCode) { sp.edit().putInt("lastAppVersion_" + userId, versionCode).commit(); }

    // ---- device and app ----

    public String getPushId() { return getString("pushId"); }
    public void setPushId(String pushId) { putString("pushId", pushId); }

    public Locale getStoreLanguage() {
        String tag = getString("storeLanguage");
        // Locale.ROOT stands for "no choice stored", and the system language is then used.
        return TextUtils.isEmpty(tag) ? Locale.ROOT : Locale.forLanguageTag(tag);
    }

    public void setStoreLanguage(Locale locale) {
        putString("storeLanguage", locale == null || Locale.ROOT.equals(locale) ? null : locale.toLanguageTag());
    }

    public boolean isRePluginInited(Context context, String versionName) {
        return versionName != null && versionName.equals(getString("rePluginInitedVersion"));
    }

    public void saveRePluginIsInited(Context context, String versionName) { putString("rePluginInitedVersion", versionName); }

    public static boolean isBlockCanaryEnable(Context context) { return getSp(context).getBoolean("blockCanaryEnable", false); }
    public static boolean isHttpRecordEnable(Context context) { return getSp(context).getBoolean("httpRecordEnable", false); }
    public static void setHttpRecordEnable(Context context, boolean enable) { getSp(context).edit().putBoolean("httpRecordEnable", enable).commit(); }
    public static boolean isLogcatRecordEnable(Context context) { return getSp(context).getBoolean("logcatRecordEnable", false); }

    // ---- lock screen and face login ----

    public void setBackHome(boolean backHome) { putBoolean("backHome", backHome); }
    public void setBackTwo(boolean backTwo) { putBoolean("backTwo", backTwo); }
    public void setMenuExist(boolean menuExist) { putBoolean("menuExist", menuExist); }
    public String getLockScreenPwd() { return getString("lockScreenPwd_" + getLoginUserId()); }
    public void setLockScreenPwd(String pwd) { putString("lockScreenPwd_" + getLoginUserId(), pwd); }
    public void setHasAppearSettingsPwdDialog(String userId, boolean appeared) { putBoolean("hasAppearSettingsPwdDialog_" + userId, appeared); }

    public static String getFaceLoginUserInfo(Context context) { return getSp(context).getString("faceLoginUserInfo", null); }
    public static void setFaceLoginUserInfo(Context context, String info) { getSp(context).edit().putString("faceLoginUserInfo", info).commit(); }
    public static boolean getFaceRegisterStatus(Context context, String userId) { return getSp(context).getBoolean("faceRegisterStatus_" + userId, false); }
    public static void setFaceRegisterStatus(Context context, String userId, boolean registered) { getSp(context).edit().putBoolean("faceRegisterStatus_" + userId, registered).commit(); }
    public static String getLoginType(Context context, String userId) { return getSp(context).getString("loginType_" + userId, null); }

    // ---- per-user screen settings ----

    public String getChatBackground(String userId, String key) { return getString("chatBackground_" + userId + "_" + key); }
    public void saveChatBackground(String userId, String key, String path) { putString("chatBackground_" + userId + "_" + key, path); }
    public int getTextSize(String accountId) { return sp.getInt("textSize_" + accountId, 16); }
    public void setTextSize(String accountId, int size) { sp.edit().putInt("textSize_" + accountId, size).commit(); }
    public long getTalkWithIdTopOrder(String talkWithId) { return sp.getLong("topOrder_" + getLoginUserId() + "_" + talkWithId, 0); }
    public void saveHasSettingBlogLabel(String userId, boolean has) { putBoolean("hasSettingBlogLabel_" + userId, has); }
    public int getDynamicCommentNum(String accountKey) { return sp.getInt("dynamicCommentNum_" + accountKey, 0); }
    public void setDynamicCommentNum(String accountKey, int num) { sp.edit().putInt("dynamicCommentNum_" + accountKey, num).commit(); }
    public int getDynamicMentionNum(String accountKey) { return sp.getInt("dynamicMentionNum_" + accountKey, 0); }
    public void setDynamicMentionNum(String accountKey, int num) { sp.edit().putInt("dynamicMentionNum_" + accountKey, num).commit(); }

    /** Which kinds of data the sync screen fetches. */
    public boolean getUserData() { return getBoolean("syncUserData", true); }
    public void setUserData(boolean sync) { putBoolean("syncUserData", sync); }
    public boolean getGroupData() { return getBoolean("syncGroupData", true); }
    public void setGroupData(boolean sync) { putBoolean("syncGroupData", sync); }
    public boolean getOrgData() { return getBoolean("syncOrgData", true); }
    public void setOrgData(boolean sync) { putBoolean("syncOrgData", sync); }
    public boolean getServiceData() { return getBoolean("syncServiceData", true); }
    public void setServiceData(boolean sync) { putBoolean("syncServiceData", sync); }
    public boolean getAppData() { return getBoolean("syncAppData", true); }
    public void setAppData(boolean sync) { putBoolean("syncAppData", sync); }
    public boolean getBlogData() { return getBoolean("syncBlogData", true); }
    public void setBlogData(boolean sync) { putBoolean("syncBlogData", sync); }

    /** Groups the user was removed from, kept for the current user. */
    public boolean isGroupIdInvalid(String groupId) { return getInvalidGroupIds().contains(groupId); }

    public void saveInvalidGroupId(String groupId) {
        Set<String> ids = getInvalidGroupIds();
        ids.add(groupId);
        sp.edit().putStringSet("invalidGroupIds_" + getLoginUserId(), ids).commit();
    }

    public void removeInvalidGroupId(String groupId) {
        Set<String> ids = getInvalidGroupIds();
        ids.remove(groupId);
        sp.edit().putStringSet("invalidGroupIds_" + getLoginUserId(), ids).commit();
    }

    protected Set<String> getInvalidGroupIds() {
        return new HashSet<>(sp.getStringSet("invalidGroupIds_" + getLoginUserId(), new HashSet<String>()));
    }

    /**
     * The orgs and users whose members the user may see; keys "orgIds" and "userIds", or null when
     * nothing is stored.
     */
    public Map<String, List<String>> getContactPermission(String userId) {
        String orgIds = getString("contactPermissionOrgs_" + userId);
        String userIds = getString("contactPermissionUsers_" + userId);
        if (orgIds == null && userIds == null)
            return null;
        Map<String, List<String>> result = new HashMap<>();
        result.put("orgIds", split(orgIds));
        result.put("userIds", split(userIds));
        return result;
    }

    /** orgIds and userIds are comma separated, as the server sends them. */
    public void setContactPermission(String userId, String orgIds, String userIds) {
        sp.edit().putString("contactPermissionOrgs_" + userId, orgIds == null ? "" : orgIds)
                .putString("contactPermissionUsers_" + userId, userIds == null ? "" : userIds).commit();
    }

    protected static List<String> split(String value) {
        if (TextUtils.isEmpty(value))
            return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
