/*
 * Declares the Retrofit endpoints for password change and SMS verification codes, and builds one
 * shared proxy for them against ATCompileUtil.HOME_SERVER_URL. The static initializer calls init
 * when the class loads, so Instance is ready on first use. A later change to mHost takes effect
 * only after init is called again. Both calls are form-encoded POSTs with appkey, nonce and token
 * headers and return an Observable of DataResult3, so nothing is sent until someone subscribes.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult3;
import com.quaviro.sled.httpclient.RetrofitRequestClient2;
import com.quaviro.sled.module.ChangePwdModule;
import com.quaviro.sled.module.VerifyCodeModule;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public class ChangePwdService {
    public static String mHost =  ATCompileUtil.HOME_SERVER_URL;
    public static IChangePwdService Instance = null;
    static {
        init();
    }
    /**
     * Each method sends the mobile and username fields; passwordChange also sends the verification
     * code, its id and both passwords.
     */
    public interface IChangePwdService {
        @FormUrlEncoded
        @POST("LinkUser/api/Password/change")
        Observable<DataResult3<ChangePwdModule>> passwordChange(@Header("appkey") String appkey,
                                                                @Header("nonce") String nonce,
                                                                @Header("token") String token,
                                                                @Field("mobile") String mobile,
                                                                @Field("username") String username,
                                                                @Field("verifyCode") String verifyCode,
                                                                @Field("verifyCodeId") String verifyCodeId,
                                                                @Field("oldPassword") String oldPassword,
                                                                @Field("newPassword") String newPassword);

        @FormUrlEncoded
        @POST("LinkUser/api/Sms/verifycode")
        Observable<DataResult3<VerifyCodeModule>> smsVerifycode(@Header("appkey") String appkey,
                                                                @Header("nonce") String nonce,
                                                                @Header("token") String token,
                                                                @Field("mobile") String mobile,
                                                                @Field("username") String username);
    }
    /**
     * Replaces Instance with a new proxy built by RetrofitRequestClient2 for the current mHost.
     */
    public static void init() {
        Instance = RetrofitRequestClient2.getInstance().createService(mHost, IChangePwdService.class);
    }
}
