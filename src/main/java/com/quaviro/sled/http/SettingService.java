/*
 * Holds a shared Retrofit client for the UAM base URL, created when the class loads, with one call
 * that changes the user's mobile number.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Query;

public class SettingService {
    public static ISettingService Instance;
    static {
        init();
    }
    public static void init(){
        Instance = RetrofitRequestClient.getInstance()
                .createService(ATCompileUtil.UAM_URL, ISettingService.class);
    }

    public interface ISettingService {
        /**
         * Both values go as URL query parameters on the POST, not as a form body.
         */
        @POST("api/user/changeMobile")
        Observable<DataResult<String>> changeMobile(@Query("mobile") String mobile, @Query("idCode") String idCode);
    }
}
