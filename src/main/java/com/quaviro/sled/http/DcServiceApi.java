/*
 * Exposes a Retrofit client for listing, favouriting and grouping services, created at class load
 * against the app API address from ServerConfigManager. The list calls are wrapped so each JSON
 * item is merged into the ServiceModel that ServiceModel.getById returns for its id, or into a
 * fresh one when none is found, through ModelHelper.fill. All returned Observables are cold:
 * nothing is requested until subscription, and the mapping runs on the thread that emits the
 * response.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.ServiceCategoryModel;
import com.quaviro.sled.model.ServiceModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class DcServiceApi {
    public static IService Instance;
    static {
        init();
    }
    /**
     * Reads the server config at call time, so calling init after the config changes is what
     * points Instance at a new base URL.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ServerConfigManager.getServerConfigModel().getAppApiUri(), IService.class);
    }

    public interface IService {
        /**
         * terminalType and terminalCode are fixed in the paths, so callers cannot vary them.
         */
        @GET("escategory/with/escount?terminalType=1")
        Observable<DataResult2<List<ServiceCategoryModel>>> getServiceCategoryList();
        @GET("v2/es/authorized?terminalType=1")
        Observable<DataResult2<List<JsonObject>>> getServiceList();
        @GET("v2/es/favorited?terminalType=1")
        Observable<DataResult2<List<JsonObject>>> getFavoriteServices();
        @FormUrlEncoded @POST("esfavorite/add")
        @Headers("okhttpAutoRetry:1")
        Observable<DataResult2<Object>> favoriteService(@Field("esId") String esId);
        @FormUrlEncoded @POST("esfavorite/cancel")
        @Headers("okhttpAutoRetry:1")
        Observable<DataResult2<Object>> unfavoriteService(@Field("esId") String esId);
        @GET("v2/es/group/related?terminalType=1")
        Observable<DataResult2<List<DGroupServiceModel>>> getGroupApps(@Query("groupId") String groupId);
        @GET("esapp/extendinfos?terminalCode=2")
        Observable<DataResult2<JsonArray>> getAppExtendInfos();
    }

    /**
     * Converts the favourited list through json2ServiceList, so favourites are merged into the
     * same models that getById finds for the full list.
     */
    public static Observable<List<ServiceModel>> getFavoriteServices() {
        return Instance.getFavoriteServices().map(new Function<DataResult2<List<JsonObject>>, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> apply(DataResult2<List<JsonObject>> dataResult) throws Exception {
                return json2ServiceList(dataResult.getData());
            }
        });
    }

    public static Observable<List<ServiceModel>> getServiceList() {
        return Instance.getServiceList().map(new Function<DataResult2<List<JsonObject>>, List<ServiceModel>>() {
            @Override
            public List<ServiceModel> apply(DataResult2<List<JsonObject>> dataResult) throws Exception {
                return json2ServiceList(dataResult.getData());
            }
        });
    }

    /**
     * Keeps the input order, and an empty list gives an empty result. Every item must carry an id,
     * or get returns null and getAsString throws. The lookup comes before fill, so the server
     * values are applied on top of any model already found for that id.
     */
    protected static List<ServiceModel> json2ServiceList(List<JsonObject> list) throws JSONException, ClassNotFoundException {
        List<ServiceModel> result = new ArrayList<>();
        for (JsonObject json : list) {
            String id = json.get("id").getAsString();
            ServiceModel serviceModel = ServiceModel.getById(id);
            if (serviceModel == null) {
                serviceModel = new ServiceModel();
            }
            ModelHelper.fill(serviceModel, json);
            result.add(serviceModel);
        }
        return result;
    }

}
