/*
 * Declares the Retrofit interface for content search and module listing against
 * ATCompileUtil.INDEX_URI. The static initializer builds it once and holds it in Instance. There
 * are no helper methods, so callers subscribe to the returned Observables themselves.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.fragment.unitysearch.UnitySearchContent;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.UdsModule;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class UdsModulesService {
    public static UdsModulesService.IUdsModulesService Instance;

    static {
        init();
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService
                (ATCompileUtil.INDEX_URI, UdsModulesService.IUdsModulesService.class);
    }

    public interface IUdsModulesService {

        /**
         * All four parameters go in the query string despite the POST and the JSON content type;
         * boxed parameters left null are omitted from the URL.
         */
        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("contents/search")
        Observable<DataResult2<List<UnitySearchContent>>> searchContents(@Query("cursor") Long cursor/*搜索游标*/,
                                                                         @Query("limit") Integer limit/*分页大小*/,
                                                                         @Query("moduleId") String moduleId/*应用程序id*/,
                                                                         @Query("keyword") String keyword/*搜索关键词*/);


        @POST("modules")
        @Headers("Content-Type:application/json;charset=UTF-8")
        Observable<DataResult2<List<UdsModule>>> getModules();

    }
}
