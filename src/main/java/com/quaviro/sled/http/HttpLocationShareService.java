/*
 * Declares the location-sharing endpoints as a Retrofit interface and exposes one shared proxy
 * built against ATCompileUtil.LOCATION_SHARE_URL. Every call posts a Gson JsonObject as the JSON
 * body and returns an RxJava Observable of DataResult2; start yields a JsonArray payload, the
 * others a JsonObject.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 位置分享--服务接口
 */

public class HttpLocationShareService {

    /**
     * Each method carries the okhttpAutoRetry header and a UTF-8 JSON content type.
     */
    public interface ILocationShareService {

        @POST("start")
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<JsonArray>> start(@Body JsonObject json);

        @POST("users/leave")
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<JsonObject>> usersLeave(@Body JsonObject json);

        @POST("update")
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<JsonObject>> update(@Body JsonObject json);

        @POST("leave")
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<JsonObject>> leave(@Body JsonObject json);

        /**
         * The leading slash makes Retrofit resolve this path against the host root, dropping any
         * path in the base URL, unlike the relative paths above.
         */
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        @POST("/end")
        Observable<DataResult2<JsonObject>> end(@Body JsonObject json);
    }

    /**
     * Created once when the class is first loaded and shared by all callers.
     */
    public static ILocationShareService Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.LOCATION_SHARE_URL, ILocationShareService.class);
}
