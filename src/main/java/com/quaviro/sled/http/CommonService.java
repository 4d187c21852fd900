/*
 * Builds a Retrofit client for the UAM base address and wraps some of its endpoints. The static
 * block runs init() once when the class loads, so Instance is set before any static method here
 * uses it, and init() can be called again to rebuild it. A server-config request first turns an
 * address with only a root path into one ending in the configs path. It then records that address
 * with the HTTP client factory and fetches it as an absolute URL. The sentence-extraction call
 * turns raw JSON user objects into user models.
 */
package com.quaviro.sled.http;

import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.db.ModelHelper;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.DataResultWithD;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.EnterpriseVersionModel;
import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public class CommonService {

    /**
     * Relative path added to a configured address that has no path of its own.
     */
    public final static String SERVER_CONFIG_PATH = "server/configs";//服务定位配置路径

    static {
        init();
    }

    /**
     * Public and reassignable; it holds the proxy built by the most recent init() call.
     */
    public static ICommonService Instance;

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_URL, ICommonService.class);
    }

    //地址定位
    public static Observable<DataResult2<ServerConfigModel>> serverConfig() {
        // The address comes from the stored setting or the compiled default, already resolved.
        return serverConfig(getServerConfigPath());
    }

    public static Observable<DataResult2<ServerConfigModel>> serverConfig(String url) {
        // Resolving an address a second time leaves it unchanged, because it now has a non-root
        // path, so both overloads can share this step.
        url = resolveServerConfigUrl(url);
        // The resolved address goes to the client factory before the request is created.
        CMOkHttpClientFactory.putServerConfigUrl(url);
        // With @Url, Retrofit requests this full address instead of a path under the UAM base.
        return Instance.serverConfig(url);
    }

    public static String getServerConfigPath() {
        String configUrl = ServerConfigManager.getServerConfigUrl();
        // A null or empty stored value falls back to the build-time constant.
        if (TextUtils.isEmpty(configUrl)) {
            configUrl = ATCompileUtil.SERVER_CONFIG_URL;
        }
        return resolveServerConfigUrl(configUrl);
    }

    /**
     * 解析配置地址，如果路径为根路径，则添加server/configs路径
     *
     * @param serverConfigUrl
     * @return
     */
    protected static String resolveServerConfigUrl(String serverConfigUrl) {
        Uri uri = Uri.parse(serverConfigUrl);
        //判断是否是根路径
        boolean isRootPath = TextUtils.isEmpty(uri.getPath()) || TextUtils.isEmpty(uri.getPath().replace("/", ""));
        // Only root addresses are passed to HttpRequest.packUrl with the configs path; all others
        // are returned untouched.
        serverConfigUrl = isRootPath ? HttpRequest.packUrl(serverConfigUrl, SERVER_CONFIG_PATH) : serverConfigUrl;
        return serverConfigUrl;
    }

    public static Observable<List<DUserModel>> findUsersFromSentence(String sentence) {
        // Each JsonObject is re-serialized and parsed as an org.json object so that
        // ModelHelper.fill can read it.
        return Instance.findUsersFromSentence(sentence)
                .map(new Function<DataResult<List<JsonObject>>, List<DUserModel>>() {
                    @Override
                    public List<DUserModel> apply(DataResult<List<JsonObject>> listDataResult) throws Exception {
                        List<DUserModel> result = new ArrayList<>();
                        List<JsonObject> userObjects = listDataResult.getR();
                        // An empty list from the server yields an empty result list.
                        for (JsonObject userObject : userObjects) {
                            JSONObject userObj = new JSONObject(userObject.toString());
                            DUserModel userModel = new DUserModel();
                            ModelHelper.fill(userModel, userObj);
                            // The whole JSON object is also attached, so fields that fill does not
                            // map stay reachable from the model.
                            userModel.setExtraData(userObj);
                            result.add(userModel);
                        }
                        return result;
                    }
                });
    }

    /**
     * Relative paths below resolve against the UAM base address given in init().
     */
    public interface ICommonService {

        @GET
        Observable<DataResult2<ServerConfigModel>> serverConfig(@Url String url);

        /**
         * The three fields are sent as a form-encoded body, and the format query is part of the
         * fixed path.
         */
        @POST("odata/setUserSetts?$format=json")
        @FormUrlEncoded
        @Headers("okhttpAutoRetry:1")
        Observable<DataResultWithD<Object>> setUserSetts(@Field("settType") String settType, @Field("key") String key, @Field("value") String value);

        @GET("api/user/checkAndSendSms")
        Observable<DataResult<HashMap<String, String>>> checkMobileAndSendSms(@Query("mobile") String mobile, @Query("type") int type);

        @GET("api/uam/sms/verify")
        Observable<DataResult<String>> checkMobileAndVerifyCode(@Query("mobile") String mobile, @Query("code") String code, @Query("type") int type);

        @GET("api/interaction/nodes")
        Observable<DataResult<List<DInteractionNodeModel>>> getInteractionNodes();

        @GET("api/user/getUserById")
        Observable<DataResult<DUserModel>> getUserById(@Query("id") String userId);

        /**
         * Although the first parameter is named userId, its value is sent as the orgId query
         * parameter.
         */
        @GET("api/user/getUsersByOrgId")
        Observable<DataResult<List<DUserModel>>> getUsersByOrgId(@Query("orgId") String userId, @Query("page") int page, @Query("size") int size);

        /**
         * 智能提取
         * @param sentence
         * @return
         */
        @Headers("okhttpRetryCount:0")
        @GET("api/user/extract/sentence")
        Observable<DataResult<List<JsonObject>>> findUsersFromSentence(@Query("sentence") String sentence);

        /**
         * 获取企业版本列表
         * @return
         */
        @GET("api/enterprise/getEptVersions")
        Observable<DataResult<List<EnterpriseVersionModel>>> enterpriseGetEptVersions();

    }

}
