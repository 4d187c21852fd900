/*
 * Declares user account requests against ATCompileUtil.UAM_URL through a static Retrofit proxy
 * built when the class loads. They cover registration, password reset by mobile or by email, and
 * fetching a simulated account.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class AuthService {
    public static IAuthService Instance;

    static {
        init();
    }

    /**
     * The static block runs this once at class load; calling it again replaces Instance with a new
     * proxy.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IAuthService.class);
    }

    public interface IAuthService {
        /**
         * Form-encoded, so the three fields travel in the request body rather than in the URL.
         */
        @POST("api/user/register")
        @FormUrlEncoded
        Observable<DataResult<Object>> userRegister(@Field("name") String name, @Field("mobile") String mobile, @Field("password") String password);

        @GET("api/simulate/getSimulateAccount")
        Observable<DataResult<JsonObject>> getSimulateAccount();

        @POST("api/user/resetPsw")
        @FormUrlEncoded
        Observable<DataResult<Object>> resetPsw(@Field("idCode") String idCode, @Field("mobile") String mobile, @Field("password") String password);

        /**
         * Only this request carries the skipAuthorization header, and the account argument is sent
         * as the loginId form field.
         */
        @POST("api/account/retrieve/by/email")
        @Headers("skipAuthorization:1")
        @FormUrlEncoded
        Observable<DataResult<Object>> resetPwdByEmail(@Field("loginId") String account, @Field("email") String email);
    }
}
