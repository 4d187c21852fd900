/*
 * Declares a few blog and user lookups against ATCompileUtil.UAM_URL through a static Retrofit
 * proxy that the static block builds when the class loads.
 */
package com.quaviro.sled.http;

import com.quaviro.link.model.BlogProjectCategoryModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DUserModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class BlogService {
    public static IBlogService Instance;

    static{
        init();
    }

    public static void init(){
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IBlogService.class);
    }

    public interface IBlogService {
        //--------------- begin 版块  --------
        /**
         * 获取 版块信息
         * @return
         */
        @GET("api/blog/getProjectCategorys")
        Observable<DataResult<List<BlogProjectCategoryModel>>> getProjectCategorys();

        /**
         * Returns a Call rather than an Observable, so nothing is sent until the caller runs
         * execute or enqueue on it.
         */
        @GET("api/blog/getContextManagedAccount")
        Call<DataResult<JsonArray>> getContextManagedAccount();

        @GET("api/user/getUserById")
        Observable<DataResult<DUserModel>> getUserById(@Query("id")String id);

        /**
         * The reply is raw JSON rather than a DataResult envelope, and
         * BlogServiceApi.isProjectMember unpacks it. The $format=json query is fixed in the path,
         * and projectId is appended to it.
         */
        @GET("odata/isProjectMember?$format=json")
        Observable<JsonObject> isProjectMember(@Query("projectId")String projectId);
    }
}
