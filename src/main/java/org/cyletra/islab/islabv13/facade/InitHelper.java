/*
 * Sets up the SDK for one user and keeps its settings in static state. sdkInit must run first: it
 * fills preferences and editor, which getUserId, sdkLogout and KStoreIdentityPrivateKey read. On
 * success it derives a channel session key from the stored user id and platform. sdkLogout
 * unregisters the account, then wipes the preferences and the local database.
 */
package org.cyletra.islab.islabv13.facade;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import org.cyletra.islab.islabv13.constants.Constants;
import org.cyletra.islab.islabv13.inner.AccountHelper;
import org.cyletra.islab.islabv13.inner.ChannelSessionKeyHelper;
import org.cyletra.islab.islabv13.inner.KStoreRSA;
import org.cyletra.islab.islabv13.model.UserInfo;
import org.cyletra.islab.islabv13.sqliteHandle.SqlLiteWriteAbleDataBaseHelper;

public class InitHelper {

    private static final int SLEEP_SECOND = 4;
    /**
     * Both stay null until sdkInit reaches its preferences step, and sdkLogout needs editor to be
     * set.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static final byte[] condition = new byte[16];

    /**
     * String identifiers for the from argument of sdkInit.
     */
    public class ManufactuerCode {
        public static final String XINDAJIEAN = "XinDaJieAn";
        public static final String PINGAO = "BINGOLINK";
        public static final String LINKDOOD = "utest";
        public static final String WECHAT = "WECHAT";
        public static final String DINGDING = "DINGDING";
    }

    public static String getUserId() {
        String userId = null;
        // Returns null before sdkInit or when no userId has been stored.
        if (InitHelper.preferences != null)
            userId = InitHelper.preferences.getString("userId", null);
        return userId;
    }

    /**
     * 用户注销
     */
    public synchronized static boolean sdkLogout() {
        boolean unregistered = AccountHelper.accountUnregist();
        // Local data is cleared only when accountUnregist reports success; otherwise everything is
        // kept.
        if (unregistered) {
            editor.clear().commit();
            SQLiteDatabase db = SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().getWritableDatabase();
            SqlLiteWriteAbleDataBaseHelper.getWriteAbleHelper().dropAllData(db);
        }
        return unregistered;
    }

    /**
     * SDK初始化
     *
     * @param mContext
     * @param accessToken
     * @param from 用户所属平台，见ManufactuerCode
     * @return
     */
    public synchronized static boolean sdkInit(Context mContext, String accessToken, String from) {
        //pre-check
        if (mContext == null)
            return false;

        mContext = mContext.getApplicationContext() == null ? mContext : mContext.getApplicationContext();
        if (!KStoreRSA.getInstance().initOnce(mContext)) {
            Log.d("keystore", "keystore RSA 初始化失败");
            return false;
        }
        SqlLiteWriteAbleDataBaseHelper.initDatabase(mContext);

        //userInfo
        UserInfo userInfo = new UserInfo(accessToken, "", from);

        SharedPreferences spf = mContext.getSharedPreferences("ISLab", Context.MODE_PRIVATE);
        if (spf == null)
            return false;
        InitHelper.preferences = spf;
        InitHelper.editor = preferences.edit();
        //首次使用时校验账户
        Boolean isFirst = preferences.getBoolean("FIRST", true);
        // Verification runs only while FIRST is true, which is the default when unset, and it is
        // given the shared editor. The result is read back from account_status below, so later
        // calls rely on what was stored.
        if (isFirst) {
            //校验账户，设置status
            AccountHelper.accountVerify(InitHelper.editor, userInfo, Base64.decode(Constants.SERVERPUBLICKEY, Base64.DEFAULT));
        }
        // 校验失败，则sdkInit返回错误
        if (spf.getString("account_status", null) == null) {
            return false;
        }
        // Only REGISTER_SUCCESS counts as initialized; any other stored status returns false
        // without creating a session key.
        if ("REGISTER_SUCCESS".equals(spf.getString("account_status", null))) {
            generateSessionKey();
            return true;
        }
        return false;
    }

    //生成会话密钥
    private static void generateSessionKey() {
        String openId = preferences.getString("userId", null);
        String from = preferences.getString("from", null);
        // Builds userId@from, e.g. "u1" and "X" give "u1@X". A missing value is appended as
        // "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(openId);
        stringBuffer.append("@");
        stringBuffer.append(from);
        UserInfo userInfo = new UserInfo("", stringBuffer.toString(), from);
        ChannelSessionKeyHelper.generateChannelSessionKey(InitHelper.preferences, userInfo);
    }

    public static class KStoreIdentityPrivateKey {

        /**
         * Read once, when this nested class is first used. Using it before sdkInit leaves spf null
         * for the life of the process, and both methods then end in their catch blocks.
         */
        private static final SharedPreferences spf = InitHelper.preferences;
        private static final String DATA_KEY = "data_IdentityPrivateKey";

        public static boolean storeData(byte[] rawData) {
            try {
                // Encrypts with KStoreRSA's AES method and stores the result as unwrapped Base64.
                // Returns the result of commit, or false on any exception.
                return spf.edit().putString(DATA_KEY, Base64.encodeToString(KStoreRSA.getInstance().encAES(rawData), Base64.NO_WRAP)).commit();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        public static byte[] getData() {
            try {
                // Reverses storeData; any exception in decoding or decryption yields null.
                return KStoreRSA.getInstance().decAES(Base64.decode(spf.getString(DATA_KEY, null), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
