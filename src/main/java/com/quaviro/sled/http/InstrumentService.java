/*
 * Holds one process-wide Retrofit client for face registration, verification and recognition
 * endpoints, built from the instrument base URI when the class is first loaded. Each call returns
 * an Observable wrapping a DataResult2. The posting calls send a JSON body, and the recognition
 * call yields a JsonArray payload.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class InstrumentService {

    /**
     * Assigned by init and read directly by callers, so each call to init replaces the client seen
     * by later callers.
     */
    public static IInstrumentService Instance;
    static {
        init();
    }
    /**
     * Runs once from the static block; calling it again swaps in a newly created service instance.
     */
    public static void init(){
        Instance = RetrofitRequestClient.getInstance()
                .createService(ATCompileUtil.INSTRUMENT_URI, IInstrumentService.class);
    }

    public interface IInstrumentService {

        /**
         * 人脸是否录入
         */
        @GET("face/registry/status")
        Observable<DataResult2<String>> isRegisterFace();

        /**
         * 录入人脸
         * @param fileInfo
         */
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/register")
        Observable<DataResult2<String>> registerFace(@Body JsonObject fileInfo);

        /**
         * 人脸核验
         * @param fileInfo
         */
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/verify")
        Observable<DataResult2<String>> verifyFace(@Body JsonObject fileInfo);

        /**
         * 人脸识别
         */
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("face/distinguish")
        Observable<DataResult2<JsonArray>> faceDistinguish(@Body JsonObject fileInfo);
    }
}
