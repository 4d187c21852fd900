/*
 * Wraps a Retrofit interface for the UAM API, which covers favorites, group robots and join codes,
 * device status, user blacklists, group silence settings, labels and project members. The static
 * initializer builds the interface once through RetrofitRequestClient against
 * ATCompileUtil.UAM_API_URL and stores it in Instance, which every helper here reads. The favorite
 * helpers turn a UnityCollectionModel or an array of content types into the request shape. The add
 * and delete helpers subscribe on the io scheduler themselves and hand results to EmptyNextAction
 * and EmptyThrowableAction callbacks, while the query helper returns its Observable unsubscribed.
 */
package com.quaviro.sled.http;

import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DUsersBlackListModel;
import com.quaviro.sled.model.LabelModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.ArrayUtil;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class UamApiService {
    /**
     * Set by the static initializer and replaced by any later init call; every helper below reads
     * it at call time, so each one picks up the replacement.
     */
    public static UamApiService.IUamApiService Instance;

    static {
        init();
    }

    /**
     * Builds the proxy for the UAM base URL and stores it in Instance; it runs once from the
     * static block and can be called again to rebuild the proxy.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService
                (ATCompileUtil.UAM_API_URL, UamApiService.IUamApiService.class);
    }

    /**
     * Delegates with a null error action, so failures go to a default EmptyThrowableAction.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel, EmptyNextAction<DataResult2<Object>> action){
        addUnityCollection(unityCollectionModel, action ,null);
    }

    /**
     * Null callbacks get defaults: the success default runs EmptyNextAction's own handling and
     * then posts the favorite-success toast through the application, and the error default is a
     * plain EmptyThrowableAction. The request is subscribed on the io scheduler with no observeOn,
     * so both callbacks run off the main thread.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel, EmptyNextAction<DataResult2<Object>> action, EmptyThrowableAction errorAction) {
        if(action==null)
            action = new EmptyNextAction<DataResult2<Object>>(){
                @Override
                public void accept(DataResult2<Object> result) throws Exception {
                    super.accept(result);
                    BaseApplication.Instance.postToast(R.string.favorite_success, Toast.LENGTH_SHORT);
                }
            };
        if(errorAction==null){
            errorAction = new EmptyThrowableAction();
        }
        // Runs before any getter is read, so whatever the model updates there is what goes into
        // the request body.
        unityCollectionModel.refreshByCollectionContent();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("itemId", unityCollectionModel.getItemId());
        jsonObject.addProperty("sourceId", unityCollectionModel.getSourceId());
        jsonObject.addProperty("sourceType", unityCollectionModel.getSourceType());
        jsonObject.addProperty("sourceName", unityCollectionModel.getSourceName());
        jsonObject.addProperty("sourceDisplayName", unityCollectionModel.getSourceDisplayName());
        jsonObject.addProperty("contentType", unityCollectionModel.getContentType());
        jsonObject.addProperty("content", unityCollectionModel.getContent());
        jsonObject.addProperty("keyword", unityCollectionModel.getKeyword());
        // The returned Disposable is dropped, so the request cannot be cancelled from here.
        Instance.addUnityCollection(jsonObject)
                .subscribeOn(Schedulers.io())
                .subscribe(action, errorAction);
    }

    /**
     * Passes a null success action, which selects the toast-posting default above.
     */
    public static void addUnityCollection(UnityCollectionModel unityCollectionModel){
        addUnityCollection(unityCollectionModel, null);
    }

    /**
     * Both outcomes are discarded through empty actions; use the three-argument overload to
     * observe the result.
     */
    public static void deleteUnityCollection(String itemId) {
        Instance.deleteUnityCollection(itemId)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyNextAction<>(), new EmptyThrowableAction<>());
    }

    /**
     * Sends the same request as the one-argument form, with null actions replaced by empty ones;
     * results arrive on an io thread because nothing switches back to the main thread.
     */
    public static void deleteUnityCollection(String itemId, EmptyNextAction<DataResult2<Object>> nextAction, EmptyThrowableAction errorAction){
        if(nextAction==null){
            nextAction = new EmptyNextAction<>();
        }
        if(errorAction==null){
            errorAction = new EmptyThrowableAction<>();
        }

        Instance.deleteUnityCollection(itemId)
                .subscribeOn(Schedulers.io())
                .subscribe(nextAction, errorAction);
    }

    public static Observable<DataResult2<List<UnityCollectionModel>>> queryUnityCollectionList(Long cursor, int limit, Integer[] contentTypes, String keyword){
        String contentTypesString = null;
        if(!ArrayUtils.isEmpty(contentTypes)){
            contentTypesString = ArrayUtil.join(Arrays.asList(contentTypes), ",");
        }
        return Instance.queryUnityCollectionList(cursor, limit, contentTypesString, keyword);
    }

    /**
     * Endpoint declarations are resolved relative to the UAM base URL. Only the three favorite
     * endpoints have wrappers in this class; the others are reached through Instance directly, as
     * UsersBlacklistHelper does for the blacklist calls.
     */
    public interface IUamApiService {

        /**
         * The body is the eight-property JSON object built by addUnityCollection above, and the
         * okhttpAutoRetry header travels with the request to the HTTP client.
         */
        @POST("v1/favorites")
        @Headers({"okhttpAutoRetry:1", "Content-Type:application/json;charset=UTF-8"})
        Observable<DataResult2<Object>> addUnityCollection(@Body JsonObject jsonObject);

        @DELETE("v1/favorites/{itemId}")
        @Headers({"okhttpAutoRetry:1"})
        Observable<DataResult2<Object>> deleteUnityCollection(@Path("itemId") String itemId);

        @GET("v1/favorites")
        Observable<DataResult2<List<UnityCollectionModel>>> queryUnityCollectionList(@Query("cursor") Long cursor, @Query("limit") int limit, @Query("contentTypes") String contentTypes, @Query("keyword") String keyword);

        @GET("v1/groups/robot")
        Observable<DataResult2<JsonObject>> getGroupRobot(@Query("robotId") String code);

        @GET("v1/groups/joincode/{joincode}")
        Observable<DataResult2<DGroupModel>> getGroupByJoinCode(@Path("joincode") String joinCode);

        @GET("v1/devices/{deviceid}/status")
        Observable<DataResult2<JsonObject>> getDeviceStatus(@Path("deviceid") String deviceId);

        /**
         * blackUserId goes in the query string, not the body, even though a JSON content type is
         * declared; the same holds for the remove call below.
         */
        @Headers("Content-Type:application/json")
        @POST("v1/users/blacklist")
        Observable<DataResult2> addUsersBlacklist(@Query("blackUserId") String blackUserId);

        @Headers("Content-Type:application/json")
        @POST("v1/users/blacklist/remove")
        Observable<DataResult2> removeUsersBlacklist(@Query("blackUserId") String blackUserId);

        /**
         * Both paging arguments are boxed, so a null value leaves that parameter out of the URL;
         * syncData passes a null limit and offset 0.
         */
        @Headers("Content-Type:application/json")
        @GET("v1/users/blacklists")
        Observable<DataResult2<List<DUsersBlackListModel>>> getUsersBlacklist(@Query("limit") Integer limit, @Query("offset") Integer offset);

        @GET("v1/groups/{groupId}/silent/members")
        Observable<DataResult2> getGroupsSilentMembers(@Path("groupId") String groupId);

        @GET("v1/groups/{groupId}/unsilent/members")
        Observable<DataResult2> getGroupsUnsilentMembers(@Path("groupId") String groupId);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/unsilent/members")
        Observable<DataResult2> setGroupsUnsilentMembers(@Path("groupId") String groupId, @Body JsonObject jsonObject);

        @POST("v1/groups/{groupId}/silent")
        Observable<DataResult2> setGroupsSilent(@Path("groupId") String groupId);

        @POST("v1/groups/{groupId}/silent/cancel")
        Observable<DataResult2> cancelGroupsSilent(@Path("groupId") String groupId);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/silent/members")
        Observable<DataResult2> setGroupsMembersSilent(@Path("groupId") String groupId, @Body JsonObject jsonObject);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/silent/members/remove")
        Observable<DataResult2> cancelGroupsMembersSilent(@Path("groupId") String groupId, @Body JsonObject jsonObject);

        @Headers("Content-Type:application/json;charset=UTF-8")
        @POST("v1/groups/{groupId}/unsilent/members/remove")
        Observable<DataResult2> cancelGroupsUnsilentMembers(@Path("groupId") String groupId, @Body JsonObject jsonObject);

        /**
         * Form-encoded: recreate is sent as the isOverride field, written as true or false.
         */
        @FormUrlEncoded
        @POST("v1/groups/joincode")
        Observable<DataResult2<JsonObject>> getJoinCodeByGroupId(@Field("groupId") String groupId, @Field("isOverride") boolean recreate);

        @GET("v1/labels")
        Observable<DataResult2<List<LabelModel>>> getLabelList(@Query("type") Integer type, @Query("offset") int offset, @Query("limit") int limit);

        @GET("v1/projects/{projectId}/members")
        Observable<DataResult2<List<JsonObject>>> getMembersByProjectId(@Path("projectId") String projectId, @Query("name") String keyword, @Query("offset") Integer offset, @Query("limit") Integer limit);
    }
}
