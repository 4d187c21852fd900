/*
 * Holds the signed-in user's ids, password, admin flag and permissions, and loads the user model
 * by userId on first request, caching it until it is reset. Static helpers share one
 * SharedPreferences handle named "LoginInfo", opened on first use, to record whether a user is
 * logged in. Company and friend checks are passed on to DUserModel. validPassword accepts 8 to 16
 * characters with at least one letter and one digit, and returns the reason for a rejection
 * through an OObject holder.
 */
package com.quaviro.sled.authentication;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.dao.MicroblogOperateApi;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.DEnterpriseModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.extension.GsonFactory;

public class LoginInfo {
    protected String userId;
    protected String loginId;
    protected String passWord;
    protected boolean isAdmin;
    protected BlogAccountModel blogAccountModel;
    protected DUserModel userModel;
    protected PermissionInfo permissionInfo;
    protected static SharedPreferences sp;

    public LoginInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassWord() {
        // When the compile-time flag forbids saving passwords, this returns an empty string
        // instead of the stored value; getPassWord2 returns the stored value either way.
        if (!ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD) return "";
        return passWord;
    }

    public String getPassWord2() {
       return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
        // The flag is also written through SharedPrefManager, so it is kept outside this in-memory
        // instance.
        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        spm.setIsAdmin(admin);
    }

    public PermissionInfo getPermissionInfo() {
        return permissionInfo;
    }

    public void setPermissionInfo(PermissionInfo permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    public void setPermissionInfoString(String jsonString) {
        try {
            // If parsing throws, the exception is printed and the previous permissionInfo stays in
            // place, because the assignment never happens.
            permissionInfo = GsonFactory.getGson().fromJson(jsonString, PermissionInfo.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isOwner() {
        boolean isOwner = false;
        try {
            // Any exception, such as no user model or no enterprise for the code, is printed and
            // the result stays false.
            DEnterpriseModel model = DEnterpriseModel.getEnterpriseByECode(getUserModel().getECode());
            isOwner = getUserModel().getUserId().equals(model.getOwnerId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOwner;
    }

    public DUserModel getUserModel() {
        // The model is cached after the first lookup, so a later setUserId does not refresh it
        // until resetUserModel or reloadUserModel clears the cache.
        if (userModel == null) {
            userModel = DUserModel.getUserById(userId);
        }
        return userModel;
    }

    public void setUserModel(DUserModel m) {
        this.userModel = m;
    }

    public DUserModel reloadUserModel() {
        resetUserModel();
        return getUserModel();
    }

    public void resetUserModel() {
        userModel = null;
    }

    public BlogAccountModel getBlogAccountModel() {
        // The account is queried again on every call, and the field only keeps the latest result.
        // The user model must resolve, because its name is passed in.
        blogAccountModel = MicroblogOperateApi.getCurrentMicroblogAccount(userId, getUserModel().getName(), 0);
        return blogAccountModel;
    }

    protected static SharedPreferences getSp() {
        // Opened once in private mode and then reused by every static caller.
        if (null == sp) {
            sp = CMBaseApplication.Instance.getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static void setIsLogin(boolean isLogin) {
        LogPrint.debug("LoginInfo", "setIsLogin:"+isLogin);
        // commit writes synchronously on the calling thread.
        getSp().edit().putBoolean("isLogin", isLogin).commit();
    }

    public static boolean isSameCompany(String otherECode) {
        return DUserModel.isSameCompany(otherECode);
    }

    public static boolean isSameCompany(String otherECode, String userId) {
        // Adds a check that userId has no '@'. For example, a matching company code with userId
        // "a@b" returns false.
        return isSameCompany(otherECode) && !userId.contains("@");
    }

    public static boolean isSameCompanyOrIsFriend(DUserModel targetUser) {
        return isSameCompanyOrIsFriend(targetUser, false);
    }

    public static boolean isSameCompanyOrIsFriend(DUserModel targetUser, boolean ignoreIsWich) {
        // A null target skips the checks and returns the caller's ignoreIsWich flag.
        if(null == targetUser)return ignoreIsWich;
        return targetUser.isFriend() || isSameCompany(targetUser.getECode());
    }


    static final int PASSWORD_MIN_LENGTH = 8;
    static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * 验证密码
     * @param errorMsg 错误信息
     */
    public static boolean validPassword(String pwd, OObject<String> errorMsg) {
        // A null holder is replaced by a local one, so messages are dropped but the boolean result
        // still applies. pwd itself must not be null.
        if(errorMsg == null) errorMsg = new OObject<>();
        // Length is checked before content, so "abc12" reports too short rather than missing
        // letters or digits.
        if(pwd.length() < PASSWORD_MIN_LENGTH)
        {
            errorMsg.set(StringUtil.format(UITools.getLocaleTextResource(R.string.password_is_too_short_please_reset), PASSWORD_MIN_LENGTH));
            return false;
        }
        if(pwd.length() > PASSWORD_MAX_LENGTH)
        {
            errorMsg.set(StringUtil.format(UITools.getLocaleTextResource(R.string.password_is_too_long_please_reset), PASSWORD_MAX_LENGTH));
            return false;
        }
        // Only ASCII letters count. For example, "abcdefgh" passes the length checks but fails the
        // digit test, while "abcd1234" returns true.
        boolean containLetter = pwd.matches(".*[a-zA-Z]+.*");
        boolean containNumber = pwd.matches(".*\\d+.*");
        if(!(containLetter && containNumber)) {
            errorMsg.set(UITools.getLocaleTextResource(R.string.letters_and_numbers_must_be_included));
            return false;
        }

        return true;
    }
}
