/*
 * Talks to the SSO server's OAuth2 endpoints through a Retrofit proxy and keeps its calls
 * authorized. The static initializer builds that proxy once, on an OkHttp client carrying
 * SsoAuthInterceptor. On a 401 from a request that is not a login, the interceptor reads the
 * server's "referral" field. It then retries, logs out, logs in again, or refreshes the token, and
 * replays the request with the stored tokens. The token methods post to oauth2/token with a Basic
 * client header and turn expiresIn into an absolute time. Their HTTP failures go through
 * handleLoginError. Access and refresh tokens are read from SharedPrefManager on every call, so a
 * replay uses whatever login or updateToken left stored there.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.AuthManager;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.OkHttpClientFactory;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DLoginCookieModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AppSharedPreferences;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanvevan.link.secure.crypto.sm2.LinkSM2;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class SsoService {


    public final static String GRANT_TYPE_TOKEN_CLIENT_CREDENTIALS = "token_client_credentials";

	/**
	 * Values for the grant_type form field. In this class, _getToken sends password, refreshToken
	 * sends refresh_token and authorizeClientToken sends parent_access_token.
	 * isRefreshTokenRequest matches refresh_token.
	 */
	public final static String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
	public final static String GRANT_TYPE_PASSWORD = "password";
	public final static String GRANT_TYPE_CLIENT_CREDENTIALS = "client_credentials";
	public final static String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
	public final static String GRANT_TYPE_PARENT_ACCESS_TOKEN = "parent_access_token";

	public static final String[] LOGIN_GRANT_TYPE = new String[]{"password"};

    /**
     * Turns a token's relative expiresIn, in seconds, into an absolute expiresTime in
     * milliseconds. It is assigned in the static block after init(), and _getToken, refreshToken
     * and authorizeClientToken map their results through it.
     */
    protected static Function<TokenModel, TokenModel> tokenExpiresTimeProcess;

    /**
     * Application interceptor that repairs a 401 on any request except a login. It reads the
     * body's "referral" value and picks a recovery path, and for the login and refresh paths it
     * resends the same request with the freshly stored tokens. Any Throwable raised on the way,
     * including one from login or updateToken, leaves intercept as an IOException.
     */
    public static class SsoAuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request request = chain.request();
                Response response = chain.proceed(request);
                // Login requests are excluded, so a wrong password or refresh token reaches the
                // caller as a plain 401 instead of starting another login from inside the
                // interceptor.
                if (response.code() == 401 && !isLoginRequest(request)) {
                    //服务器返回 401 未授权错误
                    String referralType = REFERRAL_TYPE_REFRESH_TOKEN;

                    // The default message gets the raw body appended. If the body is not a JSON
                    // object, the catch below leaves referralType as refresh_token, so an
                    // unexplained 401 is treated as an expired access token.
                    String errorMsg = "未知错误";
                    try {
                        // The body can be read only once, so the 401 response is rebuilt with the
                        // text read here; a caller that gets the original 401 can still read it.
                        String responseText = response.body().string();
                        response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseText)).build();
                        errorMsg += ":" + responseText;
                        JSONObject jsonObject = new JSONObject(responseText);
                        // A missing "referral" key keeps the refresh_token default. Example: body
                        // {"referral":"retry"} sends the request once more, and a second 401 from
                        // that retry is returned as it is.
                        referralType = JsonUtil.getString(jsonObject, "referral", referralType);
                        errorMsg = JsonUtil.getString(jsonObject, "error_description", errorMsg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    //判断以哪种方式恢复可用状态
                    //retry 重试操作
                    //relogin 要求重新登录
                    //refresh_token 调用刷新token接口，根据服务器返回情况再判断下一步，默认refresh_type
                    //password_grant 直接重新登录（当前请求已是刷新token请求时，按refresh_token处理）
                    if (REFERRAL_TYPE_RETRY.equals(referralType)) {
                        //直接重试一次，后面如果还有401就不处理了
                        //如果服务器要求重试，但后面有又出现401时，重登录就不可控了
                        response = chain.proceed(request);
                    }else if (REFERRAL_TYPE_RELOGIN_LOGOUT.equals(referralType)) {
                        //要求重登录的
                        HttpRequestClient.logoutWithServerRefuse(errorMsg);
                    }else if (REFERRAL_TYPE_RELOGIN_AUTO.equals(referralType) && !isRefreshTokenRequest(request)) {
                        //直接走登录
                        //如果当前请求已经是刷新token的请求，则不能再直接登录，否则无法区分是refresh_token 还是 password grant
                        response = handleReferralTypeReloginAuto(chain, request);
                    } else {
                        //这种情况下应该就是refresh_token
                        response = handleReferralTypeRefreshToken(chain, request);
                    }
                }
                // This is the response from whichever branch ran: the retried call, the rebuilt
                // 401 after logoutWithServerRefuse, or the replay carrying new tokens.
                return response;
            } catch (Throwable e) {
                e.printStackTrace();
                // Interceptor.intercept may only throw IOException, so every other failure is
                // wrapped here and reaches Retrofit as an I/O error.
                throw new IOException(e);
            }
        }

        /**
         * Logs in again through HttpRequestClient, then rewrites access_token and refresh_token
         * wherever replaceParams finds them in the query or form. Unlike the refresh path, it adds
         * no Authorization header when access_token is not found.
         */
        protected Response handleReferralTypeReloginAuto(Chain chain, Request request) throws Throwable {
            //退出当前登录，并登录最后的登录用户
            HttpRequestClient.login();

            //使用新的access_token，重新执行原始请求
            Request.Builder newRequestBuilder = request.newBuilder();
            //更新token
            replaceParams(request, newRequestBuilder, "access_token", getAccessToken());
            replaceParams(request, newRequestBuilder, "refresh_token", getRefreshToken());
            request = newRequestBuilder.build();
            return chain.proceed(request);
        }

        /**
         * Asks HttpRequestClient to update the token, then replays the request with the new access
         * token, either in the parameter that carried the old one or as a Bearer header.
         */
        protected Response handleReferralTypeRefreshToken(Chain chain, Request request) throws Throwable {
            //刷新access_token,然后再试
            HttpRequestClient.updateToken();

            Request.Builder newRequestBuilder = request.newBuilder();
            //更新token
            boolean isFind = replaceParams(request, newRequestBuilder, "access_token", getAccessToken());

            // Example: getLoginToken's GET carries access_token in its query, so only the URL is
            // rewritten and its Basic header stays. A request with no such parameter gets "Bearer
            // <token>", which replaces any existing Authorization header.
            if (!isFind) {
                //没有找到，就往header加入token
                newRequestBuilder.removeHeader("Authorization").header("Authorization", "Bearer " + getAccessToken());
            }
            request = newRequestBuilder.build();
            return chain.proceed(request);
        }

        /**
         * Rewrites only GET query parameters and POST form bodies. An absent or empty value counts
         * as not found, so nothing is changed and false is returned. For GET, the parameter is
         * removed and added again, which moves it to the end of the query. For a form, the body is
         * rebuilt in its original order, and every field with that name gets the new value. Other
         * methods and body types always return false.
         */
        protected boolean replaceParams(Request oldRequest, Request.Builder requestBuilder, String key, String newValue) {
            boolean isFind = false;
            if ("GET".equals(oldRequest.method())) {
                HttpUrl url = oldRequest.url();
                if (!TextUtils.isEmpty(url.queryParameter(key))) {
                    HttpUrl.Builder newUrlBuilder = url.newBuilder().removeAllQueryParameters(key).addQueryParameter(key, newValue);
                    requestBuilder.url(newUrlBuilder.build());
                    isFind = true;
                }
            } else if ("POST".equals(oldRequest.method()) && oldRequest.body() instanceof FormBody) {
                FormBody formBody = (FormBody) oldRequest.body();
                if (!TextUtils.isEmpty(OkHttpClientFactory.getFormBodyValue(formBody, key))) {
                    FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
                    int len = formBody.size();
                    for (int i = 0; i < len; i++) {
                        String name = formBody.name(i);
                        String value = formBody.value(i);
                        if (key.equals(name)) {
                            value = newValue;
                        }
                        newFormBodyBuilder.add(name, value);
                    }
                    requestBuilder.post(newFormBodyBuilder.build());
                    isFind = true;
                }
            }
            return isFind;
        }

        protected static boolean isLoginRequest(Request request) {
            boolean result = false;
            if (request.url().toString().endsWith("oauth2/token")) {
                if (request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    String access_token = OkHttpClientFactory.getFormBodyValue(formBody, "access_token");
                    if (TextUtils.isEmpty(access_token))
                        result = true;
                }
            }
            return result;
        }

        /**
         * Matches the same token URL plus a form field grant_type=refresh_token; a non-form body
         * always gives false.
         */
        protected static boolean isRefreshTokenRequest(Request request) {
            boolean result = false;
            if (request.url().toString().endsWith("oauth2/token")) {
                String grantType;
                if (request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    grantType = OkHttpClientFactory.getFormBodyValue(formBody, "grant_type");
                    if (GRANT_TYPE_REFRESH_TOKEN.equals(grantType))
                        result = true;
                }
            }
            return result;
        }
    }


    /**
     * Retrofit proxy for ISsoService. It is created when the class loads and replaced on each
     * later call to init().
     */
    public static ISsoService Instance;

    static {
        // Runs before any static method can use Instance. Because init() reads SSO_URL every time
        // it runs, calling it again rebuilds the proxy from the current value.
        init();

        //根据access_token获得到期时间
        tokenExpiresTimeProcess = new Function<TokenModel, TokenModel>() {
            @Override
            public TokenModel apply(TokenModel tokenModel) throws Exception {
                // The 1000L keeps the product in long arithmetic. Example: expiresIn 7200 received
                // at time T gives expiresTime T + 7,200,000 ms, measured from when the response
                // arrives, not from when it was issued.
                tokenModel.setExpiresTime(System.currentTimeMillis() + 1000L * tokenModel.getExpiresIn());
                return tokenModel;
            }
        };
    }

    /**
     * Builds the client from CMOkHttpClientFactory and uses its authenticator hook to add
     * SsoAuthInterceptor. Responses are parsed with the shared Gson instance, and Observable
     * return types go through BGRxJavaCallAdapterFactory.
     */
    public static void init(){
        String baseUrl = RetrofitRequestClient.adjustBaseUrl(ATCompileUtil.SSO_URL);
            OkHttpClient okHttpClient = new CMOkHttpClientFactory() {
                @Override
                protected void authenticator(OkHttpClient.Builder okHttpClient) {
                    okHttpClient.addInterceptor(new SsoAuthInterceptor());
                }
            }.createOkHttpClientBuilder().build();

            //初始化RetrofitRequestClient
            Retrofit retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                    .addCallAdapterFactory(new BGRxJavaCallAdapterFactory())
                    .baseUrl(baseUrl)
                    .build();

            Instance = retrofit.create(ISsoService.class);

    }

    /**
     * HTTP Basic header built from the compiled-in client id and secret. NO_WRAP keeps Base64 from
     * adding a line break, which would corrupt the header. Example: id "app" and secret "s" give
     * "Basic YXBwOnM=".
     */
    public static String getClientInfoAuthorizationHeader() {
        String linkClientId = ATCompileUtil.ATLogin.SSO_CLIENT_ID;
        String linkClientSecret = ATCompileUtil.ATLogin.SSO_CLIENT_SECRET;

        String authz = linkClientId + ":" + linkClientSecret;
        return "Basic " + new String(Base64.encode(authz.getBytes(), Base64.NO_WRAP));
    }


    /**
     * Values the server may put in a 401 body's "referral" field. SsoAuthInterceptor maps each one
     * to a branch, and any other value falls to the refresh path.
     */
    public final static String REFERRAL_TYPE_RETRY = "retry";
    public final static String REFERRAL_TYPE_RELOGIN_LOGOUT = "relogin";
    public final static String REFERRAL_TYPE_RELOGIN_AUTO = "password_grant";
    public final static String REFERRAL_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * Password login whose LoginMode header is the enum name. When an automatic login is attempted
     * while someone is logged in, passwords may not be saved, and the count exceeds 3, no request
     * is sent: the user is logged out, a dialog is shown and CustomException is thrown. Any other
     * failure is rethrown through handleLoginError.
     */
    public static TokenModel getTokenWithPassword(String loginname, String password, Credentials.LoginMode loginMode) throws Throwable {
        if(loginMode == Credentials.LoginMode.auto
                && ModuleApiManager.getAuthApi().isLogin()
                && !ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD
                && AppSharedPreferences.getCurVerCount() > 3){
            //有登录者，并且不允许保存密码，再可登录APP版本>3
            //至少可以使用access_token来访问全部接口
            //如果密码不可用，这里重新登录的话，用户必须输入
            //但在登录界面无法接收服务器返回的token错误信息，所以要在这里就直接退出当前登录用户
            //其它versionCode的的app是可以在登录界面进行刷新token
            //所以这里不执行请求，直接取消
            String errorMsg = UITools.getString(com.quaviro.sled.authentication.R.string.accesstoken_invalid_relogin_please);
            AuthManager.logoutAndshowErrorDialog(errorMsg);
            throw new CustomException(errorMsg);
        }
        TokenModel tokenModel = null;

        try {
            tokenModel = _getToken(loginMode.name(), loginname, password);
            LogPrint.debug("at received");
            LogPrint.debug("rt received");
        } catch (Throwable e) {
            handleLoginError(e, loginMode);
            throw e;
        }
        return tokenModel;
    }


    /**
     * grant_type is put first and qparams copied over it, so a grant_type key inside qparams wins
     * over the grantType argument. A null qparams fails in putAll and goes through
     * handleLoginError. Unlike _getToken, the result is not mapped through
     * tokenExpiresTimeProcess.
     */
    public static TokenModel getTokenWithExtra(Credentials.LoginMode loginMode, String grantType, Map<String, String> qparams) throws Throwable {
        TokenModel tokenModel = null;

        try {
            Map<String, String> params = new HashMap<String, String>();
            //增加grant_type
            params.put("grant_type", grantType);
            params.putAll(qparams);
            tokenModel = RxHelper.getNextFirstResult(Instance.getTokenExtra(loginMode.name(),
                    getClientInfoAuthorizationHeader(),
                    params));
        } catch (Throwable e) {
            handleLoginError(e, loginMode);
            throw e;
        }
        return tokenModel;
    }

    /**
     * 当客户登录时，无法知道正确的密码时，就调用这方法
     */
    public static TokenModel getTokenWithoutValidPassword() throws Throwable {
        TokenModel tokenModel = null;
        try {
            LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();
            String loginname = loginInfo.getLoginId();
            String password = loginInfo.getPassWord2();

            if (!TextUtils.isEmpty(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX) && !loginname.endsWith(ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX))
                loginname += ATCompileUtil.ATLogin.LOGIN_NAME_SUFFIX;
            tokenModel = _getToken(null, loginname, password);
        } catch (Throwable e) {
            handleLoginError(e, Credentials.LoginMode.auto);
            throw e;
        }
        return tokenModel;
    }


    /**
     * Always throws. For a 401 HttpException, it reads error_description from the error body,
     * falling back to a fixed message if the body is not that JSON shape. In auto mode it also
     * logs out through logoutWithServerRefuse, and then it throws AuthException. Other codes and
     * exception types are rethrown unchanged. The error body is consumed here, so callers cannot
     * read it again.
     */
    protected static void handleLoginError(Throwable e, Credentials.LoginMode loginMode) throws Throwable {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException he = (HttpException) e;
            String msg = he.response().errorBody().string();
            LogPrint.error(msg);

            switch (he.code()) {
                case 401:
                    String errMsg = "获取token失败";
                    try {
                        JsonElement json = new JsonParser().parse(msg);//'{"error":"invalid_grant","error_description":"\u5bc6\u7801\u9519\u8bef"}'
                        errMsg = json.getAsJsonObject().get("error_description").getAsString();
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                    if (loginMode == Credentials.LoginMode.auto) {
                        //自动登录时，按服务器拒绝处理并退出
                        HttpRequestClient.logoutWithServerRefuse(errMsg);
                    }
                    throw new HttpRequestClient.AuthException(errMsg);

            }
        }
        throw e;
    }

    /**
     * With SM2 configured, the password is encrypted before sending and encrypt_type is set to
     * "sm2"; otherwise that field stays null and Retrofit leaves it out. Passing a null loginMode
     * omits the LoginMode header.
     */
    public static TokenModel _getToken(String loginMode, String loginname, String password) throws Throwable {
        String encryptType = null;
        if (ATCompileUtil.ATLogin.LOGIN_ENCRYPT_TYPE == ATCompileUtil.LoginEncryptType.SM2){
            password = LinkSM2.encryptString(password);
            encryptType = "sm2";
        }
        TokenModel tokenModel = RxHelper.getNextFirstResult(
                Instance.getToken(loginMode,
                        GRANT_TYPE_PASSWORD,
                        getClientInfoAuthorizationHeader(),
                        null,
                        null,
                        null,
                        loginname,
                        password,
                        null,
                        null,
                        encryptType).map(tokenExpiresTimeProcess));

        return tokenModel;
    }

    /**
     * 调用refreshToken接口，成功返回 tokenModel
     */
    public static TokenModel refreshToken() throws Throwable {
        String refreshToken = getRefreshToken();

        try {
            LogPrint.debug("begin refresh token");
            TokenModel tokenModel = RxHelper.getNextFirstResult(
                    Instance.getToken(null,
                            GRANT_TYPE_REFRESH_TOKEN,
                            getClientInfoAuthorizationHeader(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            refreshToken,
                            null,
                            null).map(tokenExpiresTimeProcess));

            LogPrint.debug("end refresh token");
            return tokenModel;

        } catch (HttpException e) {
            String responseText = e.response().errorBody().string();
            String serverIdSso = null;

            try {
                //读取SSO服务器会话保持用的cookie
                String linkUrl = HttpRequest.packUrl(ATCompileUtil.SSO_URL, "/oauth2/token");
                // The cookie comes from the WebView CookieManager for the token URL. Example:
                // "a=1; SERVERID_SSO=xyz" splits on ";" and then "=", and after trimming gives
                // xyz. A piece without "=" makes strs[1] throw, and the catch logs the exception
                // message in place of the id.
                String cookieString = CookieManager.getInstance().getCookie(linkUrl);
                if (!TextUtils.isEmpty(cookieString)) {
                    String[] cookies = cookieString.split(";");
                    for (String str : cookies) {
                        String[] strs = str.split("=");
                        String key = strs[0].trim();
                        String value = strs[1].trim();

                        if ("SERVERID_SSO".equals(key)) {
                            serverIdSso = value;
                            break;
                        }
                    }
                }
            } catch (Throwable e1) {
                e.printStackTrace();
                serverIdSso = e1.getMessage();
            }
            LogPrint.warning("refreshToken fail -> " + String.format("responseText:%s , serverIdSso:%s", responseText, serverIdSso));

            switch (e.code()) {
                case 401:
                    // With no saved password, the user cannot be logged in again silently, so they
                    // are logged out before any login is tried.
                    if(ModuleApiManager.getAuthApi().isLogin() && !ATCompileUtil.ATLogin.IS_ALLOW_SAVE_PWD) {
                        //有登录者，并且不允许保存密码
                        //至少可以使用access_token来访问全部接口
                        //如果密码不可用，这里重新登录的话，用户必须输入
                        //但在登录界面无法接收服务器返回的token错误信息，所以要在这里就直接退出当前登录用户
                        String errorMsg = UITools.getString(com.quaviro.sled.authentication.R.string.accesstoken_invalid_relogin_please);
                        AuthManager.logoutAndshowErrorDialog(errorMsg);
                        throw new CustomException(errorMsg);
                    }
                    try {
                        //refresh_token 错误，就退出重登陆
                        //退出当前登录，并登录最后的登录用户
                        HttpRequestClient.login();

                        TokenModel tokenModel = new TokenModel();
                        tokenModel.setAccessToken(getAccessToken());
                        tokenModel.setRefreshToken(getRefreshToken());
                        return tokenModel;
                    } catch (Throwable e2) {
                        throw e2;
                    }


            }
            throw e;
        }

    }


    public interface ISsoService {

        @GET("clientinfo/{clientId}")
        Observable<SsoClientModel> getClientInfo(@Path("clientId") String client_id);

        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<TokenModel> getToken(@Header("LoginMode") String loginMode,
                                        @Field("grant_type") String grantType,
                                        @Header("Authorization") String authorization,
                                        @Field("code") String code,
                                        @Field("client_id") String client_id,
                                        @Field("client_secret") String client_secret,
                                        @Field("username") String username,
                                        @Field("password") String password,
                                        @Field("refresh_token") String refresh_token,
                                        @Field("access_token") String access_token,
                                        @Field("encrypt_type") String encrypt_type);

        /**
         * 以自定义表单参数获取token
         */
        @FormUrlEncoded
        @POST("oauth2/token")
        Observable<TokenModel> getTokenExtra(@Header("LoginMode") String loginMode,
                                             @Header("Authorization") String authorization,
                                             @FieldMap Map<String, String> qparams);

        @GET("oauth2/logintoken")
        Observable<JsonObject> getLoginToken(@Header("Authorization") String authorization,
                                             @Query("access_token") String access_token);


        @GET("oauth2/authzcode")
        Observable<JsonObject> getAuthzcode(@Header("Authorization") String accessToken,
                                            @Query("client_id") String client_id);

        /**
         * The fixed query parameters in the path are sent with every call. An empty cipher_token
         * is still sent, as "cipher_token=".
         */
        @GET("oauth2/authorize?response_type=create_session&redirect_uri=A&logout_uri=A&responseJson=true")
        Observable<JsonObject> getLoginCookies(@Header("Authorization") String accessToken,
                                               @Query("client_id") String client_id,
                                               @Query("access_token") String access_token,
                                               @Query("cipher_token") String Cipher_token);
    }


    /**
     * Maps the response to its "code" value. If that key is missing or not a string, the whole
     * JSON text is emitted instead. Example: {"error":"x"} yields the string {"error":"x"} rather
     * than an error.
     */
    public static Observable<String> createAuthzcode(String client_id) {
        return Instance.getAuthzcode("Bearer " + getAccessToken(), client_id).
                map(new Function<JsonObject, String>() {
                    @Override
                    public String apply(JsonObject jsonObject) throws Exception {
                        String authzcode;
                        try {
                            authzcode = jsonObject.get("code").getAsString();
                        } catch (Throwable e) {
                            authzcode = jsonObject.toString();
                            e.printStackTrace();
                        }
                        return authzcode;
                    }
                });
    }

    /**
     * && binds tighter than ||, so cipherToken is blanked when the face API reports a face login
     * or when the token is at least 50000 characters. In the mapping, each entry's expiresIn is
     * overwritten in place with an absolute time in milliseconds before Gson builds the list:
     * expiresIn 3600 at time T becomes T + 3,600,000. A response without "tokens" fails the
     * observable.
     */
    public static Observable<List<DLoginCookieModel>> getLoginCookies() {
        String cipherToken = SharedPrefManager.getInstance(BaseApplication.Instance).getCipherToken();

        //如果使用过人脸登录过，就不用带token登录
        if (ModuleApiManager.getFaceVerifyApi() != null && ModuleApiManager.getFaceVerifyApi().isLoginByFace(BaseApplication.Instance)
                || (cipherToken != null && cipherToken.length() >= 50000))//长度达到5W时不传
            cipherToken = "";

        return Instance.getLoginCookies(getClientInfoAuthorizationHeader(),
                ATCompileUtil.ATLogin.SSO_CLIENT_ID,
                getAccessToken(),
                cipherToken
        ).map(new Function<JsonObject, List<DLoginCookieModel>>() {
            @Override
            public List<DLoginCookieModel> apply(JsonObject jsonObject) {
                JsonArray tokensJson = jsonObject.get("tokens").getAsJsonArray();
                for (JsonElement je : tokensJson){
                    JsonObject token = je.getAsJsonObject();
                    long expiresIn = token.get("expiresIn").getAsLong();
                    long futureTime = System.currentTimeMillis() + expiresIn * 1000;
                    token.addProperty("expiresIn", futureTime);
                }
                List<DLoginCookieModel> list = GsonFactory.getGson().fromJson(tokensJson,
                        new TypeToken<List<DLoginCookieModel>>() {
                        }.getType());
                return list;
            }
        });
    }

    /**
     * Trades the current access token for a token of another client (client_id). It returns an
     * Observable without waiting. Because access_token is sent, a 401 here goes through the
     * interceptor's referral handling instead of being treated as a login.
     */
    public static Observable<TokenModel> authorizeClientToken(String client_id){
        return Instance.getToken(null,
                GRANT_TYPE_PARENT_ACCESS_TOKEN,
                getClientInfoAuthorizationHeader(),
                null,
                client_id,
                null,
                null,
                null,
                null,
                getAccessToken(),
                null).map(tokenExpiresTimeProcess);
    }


    /**
     * Reads "login_token" from the first response. A missing key throws NullPointerException to
     * the caller.
     */
    public static String getLoginToken() throws Throwable {
        return RxHelper.getNextFirstResult(Instance.getLoginToken(SsoService.getClientInfoAuthorizationHeader(), SsoService.getAccessToken())).get("login_token").getAsString();
    }

    /**
     * Read from SharedPrefManager on every call, so it reflects the latest stored token.
     */
    public static String getAccessToken() {
        return SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
    }

    public static String getRefreshToken() {
        return SharedPrefManager.getInstance(BaseApplication.Instance).getRefreshToken().token;
    }
}
