/*
 * Declares the HTTP endpoints of the contact backend as two Retrofit interfaces and holds one
 * static proxy for each, both built against ATCompileUtil.UAM_URL. The static initializer calls
 * init(), so both fields are set before any static method here runs, and a later init() call
 * replaces them. IContactServiceLongTerm gets its own OkHttp client with 60-second connect and
 * read timeouts and serves the bulk sync and id lookups. The static helpers wrap some calls: they
 * copy each model's last-updated date into its server field and turn raw JSON into DUserModel
 * instances. Each helper returns an RxJava Observable that the caller subscribes to and schedules.
 */
package com.quaviro.sled.http;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResultWithD;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DAccountModel;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DGroupUserRelationModel;
import com.quaviro.sled.model.DOrganizationModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserOrgRelationModel;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.model.InviteRecordModel;
import com.quaviro.sled.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ContactService {

    //区分一般网络请求和长耗时网络请求
    public interface IContactService {

        @GET("api/org/getOrgById")
        Observable<DataResult<DOrganizationModel>> getOrgById(@Query("orgId") String orgId, @Query("isCount") Boolean isCount);

        /**
         * Two overloads hit the same path: this one adds isCount and types the payload as a
         * JsonArray, while the next one leaves it as an untyped Object for the caller to convert.
         */
        @GET("api/enterprise/info")
        Observable<DataResult<JsonArray>> enterpriseInfo(@Query("eCode") String eCode, @Query("isCount") Boolean isCount);

        @GET("api/enterprise/info")
        Observable<DataResult<Object>> enterpriseInfo(@Query("eCode") String eCode);

        @FormUrlEncoded
        @POST("api/enterprise/acceptInvite")
        Observable<DataResult<Object>> enterpriseAcceptInvite(@Field("id") String id);

        @GET("api/enterprise/getEptVersions")
        Observable<DataResult<Object>> getEptVersions();

        @GET("api/enterprise/getContextEptInviteRecords")
        Observable<DataResult<Object>> getContextEptInviteRecords();

        @FormUrlEncoded
        @POST("api/enterprise/invite")
        Observable<DataResult<Object>> enterpriseInvite(@Field("mobile") String mobile, @Field("join") boolean join);

        /**
         * Shares its path with inviteEmployee below, which sends name, orgId and post along with
         * the mobile number.
         */
        @FormUrlEncoded
        @POST("api/enterprise/inviteEmployee")
        Observable<DataResult<Object>> enterpriseInviteEmployee(@Field("mobile") String mobile);

        @FormUrlEncoded
        @POST("api/enterprise/inviteEmployee")
        Observable<DataResult<Object>> inviteEmployee(@Field("name") String name, @Field("mobile") String mobile, @Field("orgId") String orgId, @Field("post") String post);

        @FormUrlEncoded
        @POST("api/enterprise/addEmployee")
        Observable<DataResult<Object>> enterpriseAddEmployee(@Field("mobile") String mobile, @Field("name") String name, @Field("orgId") String orgId, @Field("post") String post);

        @FormUrlEncoded
        @POST("api/friend/add")
        Observable<DataResult<Object>> addFriend(@Field("friendId") String friendId, @Field("content") String content);

        @FormUrlEncoded
        @POST("api/friend/remove")
        Observable<DataResult<Object>> friendRemove(@Field("friendId") String friendId);

        @FormUrlEncoded
        @POST("api/friend/approve")
        Observable<DataResult<Object>> approveFriend(@Field("friendId") String friendId, @Field("result") boolean result, @Field("content") String content);

        @FormUrlEncoded
        @POST("api/org/update")
        Observable<DataResult<Object>> orgUpdate(@Field("orgId") String orgId, @Field("orgName") String orgName, @Field("telephone") String telephone, @Field("email") String email, @Field("parentId") String parentId);

        @FormUrlEncoded
        @POST("api/org/delete")
        Observable<DataResult<Object>> orgDelete(@Field("orgId") String orgId);

        @FormUrlEncoded
        @POST("api/org/add")
        Observable<DataResult<Object>> orgAdd(@Field("orgName") String orgName, @Field("parentId") String parentId);

        @FormUrlEncoded
        @POST("api/user/update")
        Observable<DataResult<Object>> userUpdate(@Field("userId") String userId, @Field("name") String name, @Field("mobile") String mobile, @Field("description") String description, @Field("orgId") String orgId, @Field("picture") String picture);

        @FormUrlEncoded
        @POST("api/user/delete")
        Observable<DataResult<Object>> userDelete(@Field("userId") String userId);

        /**
         * Takes every editable enterprise field at once; transferEnterprise below posts to the
         * same path with only ownerId.
         */
        @FormUrlEncoded
        @POST("api/enterprise/update")
        Observable<DataResult<Object>> enterpriseUpdate(@Field("contactName") String contactName, @Field("introduction") String introduction, @Field("shortName") String shortName, @Field("name") String name, @Field("ownerId") String ownerId, @Field("managersId") String managersId, @Field("industry") String industry, @Field("scale") String scale, @Field("phone") String phone, @Field("mail") String mail, @Field("address") String address, @Field("logo") String logo);

        @FormUrlEncoded
        @POST("api/enterprise/update")
        Observable<DataResult<Object>> transferEnterprise(@Field("ownerId") String ownerId);

        @FormUrlEncoded
        @POST("api/enterprise/cancelInvite")
        Observable<DataResult<Object>> cancelInvite(@Field("id") String id);

        @FormUrlEncoded
        @POST("api/enterprise/delInvite")
        Observable<DataResult<Object>> delInvite(@Field("id") String id);

        @FormUrlEncoded
        @POST("api/enterprise/ignoreInvite")
        Observable<DataResult<Object>> ignoreInvite(@Field("id") String id);

        @FormUrlEncoded
        @POST("api/group/invite/approve")
        Observable<DataResult<JsonObject>> approveGroup(@Field("groupId") String groupId, @Field("result") boolean result);

        @GET("api/user/getUserByIdForManager")
        Observable<DataResult<JsonObject>> getUserObjectById(@Query("id") String id);

        @FormUrlEncoded
        @POST("api/group/bulletin/important")
        Observable<DataResult<Object>> setGroupBulletInImportant(@Field("bulletinId") String bulletinId);

        @FormUrlEncoded
        @POST("api/group/bulletin/unimportant")
        Observable<DataResult<Object>> setGroupBulletUnimportant(@Field("bulletinId") String bulletinId);

        /**
         * The path already carries fixed query parameters, and Retrofit appends accountId after
         * them.
         */
        @GET("odata/getServiceNo?$format=json&terminalType=1")
        Observable<DataResult<DAccountModel>> getServiceNo(@Query("accountId") String accountId);

        @GET("api/serviceno/context/operated")
        Observable<DataResult<List<DAccountModel>>> getOperatedAccountList();

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("api/markeduser/add")
        Observable<Object> addMarkedTarget(@Field("instanceId") String instanceId, @Field("instanceType") int instanceType);


        /**
         * Result arrives wrapped in DataResultWithD rather than DataResult; getUserFavorite calls
         * it with instanceType 1.
         */
        @GET("odata/$query?q=getMarkedInstances&$inlinecount=allpages&x$verbose=1")
        Observable<DataResultWithD<JsonArray>> getFavorite(@Query("instanceType") int instanceType);

        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        @POST("api/markeduser/remove")
        Observable<Object> removeMarkedTarget(@Field("instanceId") String instanceId, @Field("instanceType") int instanceType);

        /**
         * The ids travel as one markedUsers query value on a POST with no body parameter, so the
         * caller must build the joined string itself.
         */
        @Headers("okhttpAutoRetry:1")
        @POST("odata/createMarkedUsers?$format=json")
        Observable<Object> favorite(@Query("markedUsers") String userIds);

        @Headers("okhttpAutoRetry:1")
        @POST("odata/deleteMarkedUsers?$format=json")
        Observable<Object> unFavorite(@Query("markedUsers") String ids);

        @GET("api/group/getGroupByGroupId")
        Observable<DataResult<DGroupModel>> getGroupByGroupId(@Query("groupId") String groupId);

        @GET("api/group/getGroupUsersByGroupId")
        Observable<DataResult<List<DGroupUserRelationModel>>> getGroupUsersByGroupId(@Query("groupId") String groupId);

        @GET("api/user/getUserById")
        Observable<DataResult<JsonObject>> getUserById(@Query("id") String id);

        /**
         * Unlike the other searches, this one deserializes straight into SelectorModel items.
         */
        @GET("api/serviceno/groups")
        Observable<DataResult<List<SelectorModel>>> getServicenoGroups(@Query("accountId") String accountId, @Query("page") int page, @Query("size") int size, @Query("keyword") String keyword, @Query("isCount") boolean isCount);

        @GET("api/user/searchUsers")
        Observable<DataResult<List<DUserModel>>> searchUsers(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size, @Query("scope") int scope);

        @GET("api/user/manage/searchUsers")
        Observable<DataResult<List<DUserModel>>> searchUsersForManage(@Query("keyword") String keyword, @Query("page") int page, @Query("size") int size, @Query("isShowHiddenUser") boolean isShowHiddenUser, @Query("isShowDisabledUser") boolean isShowDisabledUser);

        /**
         * Same path as searchUsers, with an extra nodeId query parameter.
         */
        @GET("api/user/searchUsers")
        Observable<DataResult<List<DUserModel>>> searchUsersWithNodeId(@Query("nodeId") String nodeId, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size, @Query("scope") int scope);

        @GET("api/group/unify/searchGroups")
        Observable<DataResult<List<DGroupModel>>> searchGroups(@Query("page") int page, @Query("size") int size, @Query("keyword") String keyword);

        @GET("api/group/searchContextGroups")
        Observable<DataResult<List<DGroupModel>>> searchContextGroups(@Query("page") int page, @Query("size") int size, @Query("keyword") String keyword);

        @GET("api/group/getContextAccessGroups")
        Observable<DataResult<List<DGroupModel>>> getContextAccessGroups(@Query("page") int page, @Query("size") int size, @Query("keyword") String keyword);

        @GET("api/group/getContextAccessGroups")
        Observable<DataResult<List<DGroupModel>>> getContextAccessGroups(@Query("page") int page, @Query("size") int size);

        /**
         * Incremental counterpart of getContextGroups, filtered on the server by the
         * lastUpdatedDate value passed in.
         */
        @GET("api/group/getLatestUpdatedContextGroups")
        Observable<DataResult<List<DGroupModel>>> getLatestUpdatedContextGroups(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/group/getContextGroups")
        Observable<DataResult<List<DGroupModel>>> getContextGroups();

        @GET("api/group/getLatestUpdatedContextGroupsUsers")
        Observable<DataResult<List<DGroupUserRelationModel>>> getLatestUpdatedContextGroupsUsers(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/group/getContextGroupsUsers")
        Observable<DataResult<List<DGroupUserRelationModel>>> getContextGroupsUsers();

        @GET("api/user/getServicer")
        Observable<DataResult<Object>> getServicer();

        @POST("api/user/login/mark")
        Observable<DataResult<Object>> userLoginMark();

        @GET("api/enterprise/getContextInviteRecords")
        Observable<DataResult<List<InviteRecordModel>>> getEnterpriseInviteRecords();

        /**
         * Paged member lookup, with an optional keyword and an isCount flag.
         */
        @GET("api/group/users/by/groupId")
        Observable<DataResult<List<GroupUserModel>>> getGroupUsers(@Query("groupId") String groupId,
                                                                   @Query("keyword") String keyword ,
                                                                   @Query("page") int page,
                                                                   @Query("size") int size,
                                                                   @Query("isCount") boolean isCount );
    }

    /**
     * Methods that return Call<ResponseBody> hand back the unparsed body, so the caller must
     * execute or enqueue the call, read the stream and close the body. The Observable methods
     * behave like those in IContactService but run on the 60-second client.
     */
    public interface IContactServiceLongTerm {
        @GET("api/user/sync")
        Call<ResponseBody> getUsersSync();

        /**
         * Incremental form of getUsersSync, keyed by the same lastUpdatedDate parameter that the
         * other latest-updated calls use.
         */
        @GET("api/user/latest/sync")
        Call<ResponseBody> getLatestUsersSync(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/user/getUsersOrgRelations")
        Observable<DataResult<List<DUserOrgRelationModel>>> getUsersOrgRelations();

        @GET("api/user/getUsersAndFriends")
        Call<ResponseBody> getUsersAndFriends();

        @GET("api/user/getLatestUpdatedUsersAndFriends")
        Call<ResponseBody> getLatestUpdatedUsersAndFriends(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/org/getOrganizations")
        Observable<DataResult<List<DOrganizationModel>>> getOrganizations();

        @GET("api/user/getLatestUpdatedUsersOrgRelations")
        Observable<DataResult<List<DUserOrgRelationModel>>> getLatestUpdatedUsersOrgRelations(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/org/getLatestUpdatedOrganizations")
        Observable<DataResult<List<DOrganizationModel>>> getLatestUpdatedOrganizations(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/user/org/latest/sync")
        Observable<DataResult<List<DUserOrgRelationModel>>> getNewLatestUpdatedUsersOrgRelations(@Query("lastUpdatedDate") long lastUpdatedDate);

        @GET("api/user/org/sync")
        Observable<DataResult<List<DUserOrgRelationModel>>> getNewUsersOrgRelations();

        /**
         * Takes all ids as one comma-joined string; ContactService.getUsersByIds builds it.
         */
        @FormUrlEncoded
        @POST("api/user/by/ids")
        Observable<DataResult<JsonArray>> getUsersByIds(@Field("ids") String ids);



        @GET("api/user/getUsersByOrgId")
        Observable<DataResult<List<DUserModel>>> getUsersByOrgId(@Query("keyword") String keyword,
                                                                 @Query("orgId") String orgId,
                                                                 @Query("page") int page,
                                                                 @Query("size") int size,
                                                                 @Query("scope") int scope);

        /**
         * Manage variant that adds the hidden-user and disabled-user flags and has no scope
         * parameter.
         */
        @GET("api/user/manage/getUsersByOrgId")
        Observable<DataResult<List<DUserModel>>> getUsersByOrgIdForManage(@Query("keyword") String keyword,
                                                                 @Query("orgId") String orgId,
                                                                 @Query("page") int page,
                                                                 @Query("size") int size,
                                                                @Query("isShowHiddenUser") boolean isShowHiddenUser,
                                                                @Query("isShowDisabledUser") boolean isShowDisabledUser);

        @FormUrlEncoded
        @POST("api/enterprise/register")
        Observable<DataResult<JsonObject>> enterpriseRegister(@Field("enterpriseName") String enterpriseName, @Field("enterpriseVersion") String enterpriseVersion);

    }

    /**
     * Set by init(). Every caller shares this one proxy, and it is not final so that init() can
     * replace it.
     */
    public static IContactService Instance;
    /**
     * Separate proxy on its own client with 60-second timeouts; it uses the same base URL as
     * Instance.
     */
    public static IContactServiceLongTerm InstanceLongTerm;

    static {
        // Runs once, when the class is first loaded, so both proxies exist before any static
        // method here uses them.
        init();
    }

    /**
     * Reads ATCompileUtil.UAM_URL anew on each call and overwrites both fields; references that
     * callers took earlier keep pointing at the old proxies.
     */
    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, IContactService.class);
        // Builds a fresh Retrofit from the same base URL but with a client from
        // CMOkHttpClientFactory whose connect and read timeouts are raised to 60 seconds; every
        // other client setting comes from that factory's builder.
        InstanceLongTerm = RetrofitRequestClient.createRetrofitBuilder(ATCompileUtil.UAM_URL).client(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder().connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build()).build().create(IContactServiceLongTerm.class);
    }

    /**
     * Fetches one user, converts the raw JSON into a DUserModel, and drops the cached avatar when
     * the avatar has changed. flatMap lets a conversion failure be emitted as Observable.error
     * instead of being thrown.
     */
    public static Observable<DUserModel> getUserById(final String id){
        return Instance.getUserById(id).flatMap(new Function<DataResult<JsonObject>, ObservableSource<DUserModel>>() {
            @Override
            public ObservableSource<DUserModel> apply(DataResult<JsonObject> result) throws Exception {
                try {
                    // The Gson payload is re-parsed as an org.json JSONObject through its string
                    // form because ModelHelper.fill takes that type. A null payload throws here,
                    // and the catch below turns that into an error emission.
                    JSONObject json= new JSONObject(result.getR().toString());
                    DUserModel model = new DUserModel();
                    ModelHelper.fill(model, json);
                    // Order matters: the server field must copy lastUpdatedDate before the next
                    // line overwrites the local date with new Date(0), the epoch.
                    model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
                    model.setLastUpdatedDate(new Date(0));
                    // The whole parsed object is attached as well, not only the fields that fill
                    // copied onto the model.
                    model.setExtraData(json);
                    // Looks up the stored copy to compare avatars; if the user is not stored yet,
                    // this returns null and invalidation is skipped.
                    DUserModel oldUser = DUserModel.getUserById(id);
                    // When the old and new avatar strings differ by this case-insensitive check,
                    // the entry for this id is removed from ContactAvatarManager.
                    if (oldUser != null && !StringUtil.isEqualsNoCaseEmptyOrNull(oldUser.getAvatar(), model.getAvatar())) {
                        ContactAvatarManager.getInstance().remove(1, id);
                    }
                    return Observable.just(model);
                }catch (Exception e) {
                    e.printStackTrace();
                    return Observable.error(e);
                }
            }
        });
    }

    /**
     * Unwraps the group and copies its lastUpdatedDate into the server field; unlike getUserById,
     * the local date is kept as the server sent it.
     */
    public static Observable<DGroupModel> getGroupByGroupId (String id) {
        return Instance.getGroupByGroupId(id).flatMap(new Function<DataResult<DGroupModel>, ObservableSource<DGroupModel>>() {
            @Override
            public ObservableSource<DGroupModel> apply(DataResult<DGroupModel> dataResult) throws Exception {
                DGroupModel model = dataResult.getR();
                model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
                return Observable.just(model);
            }
        });
    }

    /**
     * Applies the same server-date copy to every group of an incremental fetch, changing the list
     * in place and emitting it once.
     */
    public static Observable<List<DGroupModel>> getLatestUpdatedContextGroups(long lastUpdatedDate) {
        return Instance.getLatestUpdatedContextGroups(lastUpdatedDate).flatMap(new Function<DataResult<List<DGroupModel>>, ObservableSource<List<DGroupModel>>>() {
            @Override
            public ObservableSource<List<DGroupModel>> apply(DataResult<List<DGroupModel>> dataResult) throws Exception {
                List<DGroupModel> modelList = dataResult.getR();
                for (DGroupModel model : modelList) {
                    model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
                }
                return Observable.just(modelList);
            }
        });
    }

    /**
     * Joins the ids with commas, so ["a","b","c"] becomes "a,b,c", and posts them on the
     * long-timeout client. A null or empty list sends an empty ids field.
     */
    public static Observable<List<DUserModel>> getUsersByIds(List<String>ids) {
        StringBuilder idsListString = new StringBuilder();
        if (ids != null && ids.size() > 0){
            idsListString.append(ids.get(0));
            for (int i = 1; i < ids.size(); i++) {
                idsListString.append(",");
                idsListString.append(ids.get(i));
            }
        }
        // map is enough because the conversion is synchronous; any exception thrown inside it,
        // such as an org.json parse error, reaches the subscriber as onError.
        return InstanceLongTerm.getUsersByIds(idsListString.toString()).map(new Function<DataResult<JsonArray>, List<DUserModel>>() {
            @Override
            public List<DUserModel> apply(DataResult<JsonArray> dataResult) throws Exception {
                List<DUserModel> dUserModels = new ArrayList<>();
                JsonArray jsonArray = dataResult.getR();

                for (int i = 0, len = jsonArray.size(); i < len; i++) {
                    // Each array element must be a JSON object, because getAsJsonObject throws for
                    // any other kind, and that fails the whole batch.
                    JSONObject userRelJson = new JSONObject(jsonArray.get(i).getAsJsonObject().toString());

                    DUserModel model = new DUserModel();
                    ModelHelper.fill(model, userRelJson);
                    // Unlike getUserById, the local lastUpdatedDate stays as sent and no avatar
                    // check is made.
                    model.setLastUpdatedDateOnServer(model.getLastUpdatedDate());
                    model.setExtraData(userRelJson);
                    dUserModels.add(model);
                }
                return dUserModels;
            }
        });

    }
    /**
     * 收藏
     */
    public static Observable<DataResultWithD<JsonArray>> getUserFavorite() {
        // Uses instanceType 1, the same value that favoriteUser and unFavoriteUser pass, so all
        // three calls address the same kind of marked item.
        return ContactService.Instance.getFavorite(1);
    }

    /**
     * 收藏人
     */
    public static Observable<Object> favoriteUser(String userId){
        // Goes through Instance, whose addMarkedTarget request carries the okhttpAutoRetry header;
        // the response is not unwrapped.
        return ContactService.Instance.addMarkedTarget(userId,1);
    }

    /**
     * 取消收藏
     */
    public static Observable<Object> unFavoriteUser(String userId){
        return ContactService.Instance.removeMarkedTarget(userId,1);
    }
}
