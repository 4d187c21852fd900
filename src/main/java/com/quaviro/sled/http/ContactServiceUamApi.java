/*
 * Wraps a Retrofit service for organisation bulletins and one organisation message setting, built
 * in a static initializer against ATCompileUtil.UAM_API_URL. The blocking helpers wait for the
 * first emission of each Observable through RxHelper.getNextFirstResult. They then turn the raw
 * JsonObject payloads into BulletinModel objects through convertOrgBulletinModel, which copies the
 * server's id and orgId into the model. Creating a bulletin builds its JSON body by hand and
 * serialises only a fixed set of resource fields. Calling init again replaces the shared Instance,
 * so every later call goes through the new client.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.BulletinModel;
import com.quaviro.sled.model.ResourceModel;
import com.quaviro.sled.util.OObject;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class ContactServiceUamApi {
    /**
     * Set by init and read by every static helper, so reassigning it redirects all later requests.
     */
    public static IContactServiceUamApi Instance;
    static {
        init();
    }
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IContactServiceUamApi.class);
    }

    public interface IContactServiceUamApi {
        /**
         * The cursor is typed Object so the value a previous page returned through getCursor can
         * be passed back unchanged.
         */
        @GET("v1/org/{orgId}/bulletins")
        Observable<DataResult2<List<JsonObject>>> getOrgBulletinList(@Path("orgId") String orgId, @Query("limit") int limit, @Query("cursor") Object cursor);

        @GET("v1/org/bulletins/{bulletinId}")
        Observable<DataResult2<JsonObject>> getOrgBulletin(@Path("bulletinId") String bulletinId);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/org/{orgId}/bulletins/create")
        Observable<DataResult2<String>> createOrgBulletin(@Path("orgId") String orgId, @Body JsonObject json);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/org/bulletins/{bulletinId}/update")
        Observable<DataResult2<String>> updateOrgBulletin(@Path("bulletinId") String bulletinId, @Body JsonObject json);
        @POST("v1/org/bulletins/{bulletinId}/delete")
        Observable<DataResult2<String>> deleteOrgBulletin(@Path("bulletinId") String bulletinId);
        @POST("v1/org/bulletins/{bulletinId}/important")
        Observable<DataResult2<String>> setOrgBulletinImportant(@Path("bulletinId") String bulletinId);
        @POST("v1/org/bulletins/{bulletinId}/unimportant")
        Observable<DataResult2<String>> setOrgBulletinUnImportant(@Path("bulletinId") String bulletinId);

        /**
         * Form-encoded rather than JSON; setOrganizationDisturbing below maps its boolean to 1 or
         * 0 for msgReceiveType.
         */
        @POST("v1/organizations/{orgId}/disturbing")
        @FormUrlEncoded
        Observable<DataResult2<String>> setOrganizationDisturbing(@Path("orgId") String orgId, @Field("msgReceiveType") int msgReceiveType);
    }

    /**
     * Fetches one page, blocking until the first result arrives, and converts each item in order.
     * The next-page cursor is written into pageCursorResult when a holder is given, so a caller
     * pages by feeding that value back as pageCursor. Passing null skips the cursor. The loop
     * expects getData to be non-null.
     */
    public static List<BulletinModel> getOrgBulletinList(String orgId, int limit, Object pageCursor, OObject<Object> pageCursorResult) throws Exception{
        DataResult2<List<JsonObject>> dataResult = RxHelper.getNextFirstResult(Instance.getOrgBulletinList(orgId, limit, pageCursor));
        List<JsonObject> d = dataResult.getData();
        List<BulletinModel> result = new ArrayList<>();
        for(JsonObject jsonObject : d) {
            BulletinModel bulletinModel = convertOrgBulletinModel(jsonObject);
            result.add(bulletinModel);
        }
        if(pageCursorResult != null)
            pageCursorResult.set(dataResult.getCursor());
        return result;
    }

    public static BulletinModel getOrgBulletin(String bulletinId) throws Exception {
        JsonObject jsonObject = RxHelper.getNextFirstResult(Instance.getOrgBulletin(bulletinId)).getData();
        return convertOrgBulletinModel(jsonObject);
    }

    protected static BulletinModel convertOrgBulletinModel(JsonObject jsonObject) {
        // Gson fills the matching fields first, then id and orgId are set explicitly; both keys
        // must be present, or get returns null and getAsString throws.
        BulletinModel bulletinModel = GsonFactory.getGson().fromJson(jsonObject, BulletinModel.class);
        bulletinModel.setBulletinId(jsonObject.get("id").getAsString());
        bulletinModel.setGroupId(jsonObject.get("orgId").getAsString());
        return bulletinModel;
    }

    public static void createOrgBulletin(String orgId, BulletinModel bulletinModel, List<ResourceModel> resourceModels)  throws Exception {
        // A one-off Gson that serialises only the six listed field names, whatever else
        // ResourceModel declares.
        Gson resGson = new GsonBuilder().addSerializationExclusionStrategy(new ExclusionStrategy() {
            List<String> includeFields = Arrays.asList(new String[]{"name", "type", "url", "thumbnail", "size", "extension"});
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return !includeFields.contains(f.getName());
            }
            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        JsonObject body = new JsonObject();
        body.addProperty("isImportant", bulletinModel.isImportance());
        body.addProperty("title", bulletinModel.getTitle());
        body.addProperty("content", bulletinModel.getContent());
        // Serialising to text and parsing it back turns the list into a JsonArray that can be
        // attached to body; a null list would serialise to JSON null, and getAsJsonArray would
        // throw on it.
        JsonArray resources = new JsonParser().parse(resGson.toJson(resourceModels)).getAsJsonArray();
        body.add("resources", resources);
        // Blocks until the server answers; the returned result is held but not inspected here.
        DataResult2 dataResult = RxHelper.getNextFirstResult(Instance.createOrgBulletin(orgId, body));
    }

    /**
     * Returns the Observable without subscribing, so nothing is sent until the caller subscribes;
     * true becomes msgReceiveType 1 and false becomes 0.
     */
    public static Observable<DataResult2<String>> setOrganizationDisturbing(String orgId, boolean isNoDisturbing) {
        return Instance.setOrganizationDisturbing(orgId, isNoDisturbing ? 1 : 0);
    }
}
