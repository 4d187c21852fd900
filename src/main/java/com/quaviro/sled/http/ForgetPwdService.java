/*
 * Sends the SMS-code, account-unlock, password-change and password-reset requests of a
 * password-recovery flow through a Retrofit service built against mHost. Each public request
 * method makes a nonce from the current time in milliseconds. It joins the app key, nonce, secret
 * and that request's fields in a fixed order, takes the MD5 of the string as the token header, and
 * subscribes on the IO scheduler. Results reach the caller's Observer on the Android main thread.
 * Password values are RSA-encrypted with a fresh RSAUtils before they are signed and sent, so the
 * signature covers the ciphertext rather than the plain text.
 */
package com.quaviro.sled.http;

import android.content.Context;
import android.util.Log;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult3;
import com.quaviro.sled.httpclient.RetrofitRequestClient2;
import com.quaviro.sled.module.ForgetPwdModule;
import com.quaviro.sled.module.SmsCodeModule;
import com.quaviro.sled.util.RSAUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import me.touko.core.utils.MD5Utils;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class ForgetPwdService {

    /**
     * APP_KEY is sent as the appkey header and also begins every signed string, while SECRET only
     * ever enters the signed string and is never sent as a header or field.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET = "YOUR_APP_SECRET";

    /**
     * Read by the Instance initializer when each ForgetPwdService is constructed, so assigning a
     * new host affects only services created afterwards.
     */
    public static String mHost = ATCompileUtil.HOME_SERVER_URL;

    /**
     * Every call posts url-encoded form fields plus three headers: appkey, the nonce, and a token
     * that the outer methods fill with the MD5 signature; paths are relative to mHost.
     */
    public interface IChangePwdService {

        //获取验证码
        @FormUrlEncoded
        @POST("LinkUser/api/Sms/verifycode1")
        Observable<DataResult3<SmsCodeModule>> smsVerifycode(
                @Header("appkey") String appkey,
                @Header("nonce") String nonce,
                @Header("token") String token,
                @Field("mobile") String mobile,
                @Field("username") String username,
                @Field("type") String type);

        //解锁
        @FormUrlEncoded
        @POST("LinkUser/api/Ad/unlock")
        Observable<DataResult3<ForgetPwdModule>> unLockAccout(
                @Header("appkey") String appkey,
                @Header("nonce") String nonce,
                @Header("token") String token,
                @Field("mobile") String mobile,
                @Field("username") String username,
                @Field("verifyCode") String verifyCode,
                @Field("verifyCodeId") String verifyCodeId);

        //修改密码
        @FormUrlEncoded
        @POST("LinkUser/api/Password/change1")
        Observable<DataResult3<ForgetPwdModule>> passwordChange(
                @Header("appkey") String appkey,
                @Header("nonce") String nonce,
                @Header("token") String token,
                @Field("mobile") String mobile,
                @Field("username") String username,
                @Field("verifyCode") String verifyCode,
                @Field("verifyCodeId") String verifyCodeId,
                @Field("oldPassword") String oldPassword,
                @Field("newPassword") String newPassword);

        //重置密码
        @FormUrlEncoded
        @POST("LinkUser/api/Password/Reset")
        Observable<DataResult3<ForgetPwdModule>> passwordReset(
                @Header("appkey") String appkey,
                @Header("nonce") String nonce,
                @Header("token") String token,
                @Field("mobile") String mobile,
                @Field("username") String username,
                @Field("verifyCode") String verifyCode,
                @Field("verifyCodeId") String verifyCodeId,
                @Field("idCardNumber") String idCardNumber,
                @Field("newPassword") String newPassword);
    }

    /**
     * Built per object rather than shared, using whatever mHost holds at construction time.
     */
    public IChangePwdService Instance = RetrofitRequestClient2.getInstance().createService(mHost, IChangePwdService.class);
    private static final String TAG = "ForgetPwdService";

    /**
     * A millisecond timestamp as a decimal string, so two requests made in the same millisecond
     * carry the same nonce.
     */
    private String getNonce(){
        return String.valueOf(System.currentTimeMillis());
    }
    /**
     * Null input gives a null token; any other string is hashed by MD5Utils.
     */
    private String signStr(String str) {
        if (str == null)
            return null;
        return MD5Utils.MD5(str);
    }

    /**
     * These three wrappers differ only in the fixed type value sent with the request; the type is
     * not part of the signature.
     */
    public void getSMSVerifyCode4UnLockAccount(String userid, String mobile, Observer<DataResult3<SmsCodeModule>> observer) {
        this.getSMSVerifyCode(userid, mobile, "LinkADUnlockVerifyCode", observer);
    }

    public void getSMSVerifyCode4PasswordReset(String userid, String mobile, Observer<DataResult3<SmsCodeModule>> observer) {
        this.getSMSVerifyCode(userid, mobile, "LinkPWResetVerifyCode", observer);
    }

    public void getSMSVerifyCode4PasswordChange(String userid, String mobile, Observer<DataResult3<SmsCodeModule>> observer) {
        this.getSMSVerifyCode(userid, mobile, "LinkPWChangeVerifyCode", observer);
    }

    /**
     * Signed order is key, nonce, secret, mobile, userid; with key K, nonce 1700, secret S, mobile
     * 138 and userid u1 the token is the MD5 of "K1700S138u1". The userid is sent in the username
     * field.
     */
    public void getSMSVerifyCode(String userid, String mobile, String type, Observer<DataResult3<SmsCodeModule>> observer) {
        String none = getNonce();
        String signResult = signStr(APP_KEY + none + SECRET + mobile + userid);
        Instance.smsVerifycode(APP_KEY, none, signResult, mobile, userid, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The signature order (userName, verifyCode, verifyCodeId, mobile) differs from the form field
     * order, and the token is only meaningful if it matches the order the server hashes in, so
     * neither list can be reordered independently.
     */
    public void unLockAccout(String userName, String mobile, String verifyCode, String verifyCodeId, Observer<DataResult3<ForgetPwdModule>> observer) {
        String none = getNonce();
        String signResult = signStr(APP_KEY + none + SECRET + userName + verifyCode + verifyCodeId + mobile);
        Instance.unLockAccout(APP_KEY, none, signResult, mobile, userName, verifyCode, verifyCodeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Both passwords are encrypted with the same RSAUtils and Context before signing; the signed
     * string puts newPwd before oldPwd, while the form sends oldPassword first.
     */
    public void passwordChange(Context context, String userName, String mobile, String verifyCode, String verifyCodeId, String oldPassWord, String newPassword, Observer<DataResult3<ForgetPwdModule>> observer) {
        RSAUtils utils = new RSAUtils();
        String oldPwd = utils.encrypt(context, oldPassWord);
        String newPwd = utils.encrypt(context, newPassword);
        String none = getNonce();
        String signResult = signStr(APP_KEY + none + SECRET + userName + mobile + verifyCode + verifyCodeId + newPwd + oldPwd);
        Instance.passwordChange(APP_KEY, none, signResult, mobile, userName, verifyCode, verifyCodeId, oldPwd, newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only the new password is encrypted; the ID card number is sent as given and appended last to
     * the signed string after the encrypted password.
     */
    public void passwordReset(Context context, String userName, String mobile, String verifyCode, String verifyCodeId, String strIdCard, String newPassword, Observer<DataResult3<ForgetPwdModule>> observer) {
        RSAUtils utils = new RSAUtils();
        String newPwd = utils.encrypt(context, newPassword);
        String none = getNonce();
        String signResult = signStr(APP_KEY + none + SECRET + userName + mobile + verifyCode + verifyCodeId + newPwd + strIdCard);
        Instance.passwordReset(APP_KEY, none, signResult, mobile, userName, verifyCode, verifyCodeId, strIdCard, newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Encrypts a fixed literal with RSAUtils, logs the ciphertext at info level under TAG and
     * returns it.
     */
    public String encrypt(Context context){
        String result = new RSAUtils().encrypt(context, "oaadmin");
        Log.i(TAG, "#encrypt\n" + result);
        return result;
    }
}
