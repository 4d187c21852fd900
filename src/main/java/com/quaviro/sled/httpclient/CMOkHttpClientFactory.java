/*
 * Builds the app's shared OkHttp client by stacking application interceptors onto the base
 * factory's builder: server-config gating, retry, cache, optional traffic recording, URL
 * rewriting, common device headers, server failover, 401 handling and bearer-token injection.
 * Callers steer single requests through marker headers, which the name:value constants below are
 * shaped as, and the interceptors read okhttpRetryCount, skip401, skipAuthorization and
 * okhttpNonContentType. One client is cached in a static field until resetGlobalOkHttpClient
 * clears it, and the static cookieManager and serverConfigUrlList are shared by every client built
 * here. OkHttp runs application interceptors in the order they are added, so each later one sees
 * the request as rewritten by the earlier ones.
 */
package com.quaviro.sled.httpclient;

import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sled.AppGlobal;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.torvotec.snooper.AndroidSnooper;
import com.torvotec.snooper.okhttp.SnooperInterceptor;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.touko.okhttp3.RetryRequestInterceptor;

import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.extension.cache.CacheInterceptor;

public class CMOkHttpClientFactory extends OkHttpClientFactory {
    private static CMOkHttpClientFactory instance;
    private static boolean isSnooperInited = false;

    /**
     * Header lines in name:value form; for example a retry count of 0 turns off the GET re-send
     * loop in authenticator.
     */
    public static final String OKHTTP_DONT_RETRY = "okhttpRetryCount:0";
    public static final String OKHTTP_AUTO_RETRY_HEADER = "okhttpAutoRetry:1";
    public static final String OKHTTP_NON_CONTENT_TYPE = "okhttpNonContentType:1";

    public static final String SKIP_AUTH_HEADER = "skipAuthorization:1";
    public static final String SKIP_401 = "skip401:1";

    /**
     * Shared by every client; logout empties its store, and each createOkHttpClientBuilder call
     * sets it to accept all cookies.
     */
    public static CookieManager cookieManager = new CookieManager();
    /**
     * Lower-cased URLs that ServerConfigInterceptor lets through before ServerConfigManager is
     * initialised; filled only by putServerConfigUrl.
     */
    protected static List<String> serverConfigUrlList = new ArrayList<String>();

    /**
     * Lazily creates the factory on first call and returns that same instance afterwards.
     */
    public static CMOkHttpClientFactory getInstance(){
        if(instance == null){
            instance = new CMOkHttpClientFactory();
        }
        return instance;
    }

    private static OkHttpClient globalOkHttpClient;
    /**
     * Builds the client once from this factory's builder and reuses it; the snooper check happens
     * at build time, so turning recording on only takes effect after resetGlobalOkHttpClient.
     */
    public static OkHttpClient getGlobalOkHttpClient(){
        if(globalOkHttpClient == null){
            OkHttpClient.Builder builder = getInstance().createOkHttpClientBuilder();
            globalOkHttpClient = builder.build();
        }
        return globalOkHttpClient;
    }

    /**
     * Drops the cached client so the next getGlobalOkHttpClient call builds a fresh one; clients
     * already handed out keep their old configuration.
     */
    public static void resetGlobalOkHttpClient(){
        globalOkHttpClient = null;
    }

    public static void logout(){
        cookieManager.getCookieStore().removeAll();
    }

    /**
     * Initialises the snooper library once, guarded by the isSnooperInited flag.
     */
    private static void checkSnooperInited(){
        if(isSnooperInited){
            return;
        }
        AndroidSnooper.init(BaseApplication.Instance);
        isSnooperInited = true;
    }

    @Override
    public OkHttpClient.Builder createOkHttpClientBuilder() {
        // addInterceptor appends after whatever the base builder added, so these run in this
        // order: server-config check, retry, cache, then the snooper if enabled.
        OkHttpClient.Builder result = super.createOkHttpClientBuilder();
        result.addInterceptor(new ServerConfigInterceptor());

        result.addInterceptor(RetryRequestInterceptor.getInstance());
        result.addInterceptor(new CacheInterceptor());

        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieJar cookieJar = new WebViewCookieJar();
        result.cookieJar(cookieJar);

        // Recording is read from shared preferences when the builder is made, so toggling it needs
        // a rebuilt client.
        if(SharedPrefManager.isHttpRecordEnable(BaseApplication.Instance)){
            checkSnooperInited();
            result.addInterceptor(new SnooperInterceptor());
        }
        return result;
    }

    @Override
    protected void updateToken() throws Exception {
        // Token refresh is delegated to HttpRequestClient; both the 401 path and the token_expired
        // check below call it.
        HttpRequestClient.updateToken();
    }

    @Override
    protected void addInterceptorBefore(OkHttpClient.Builder builder) {
        super.addInterceptorBefore(builder);
        //增加config切换的处理
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // ATCompileUtil may supply a replacement URL; the request is rebuilt only when the
                // string differs.
                String requestUrl = chain.request().url().url().toString();
                String newUrl = ATCompileUtil.checkReplaceUrl(requestUrl);
                LogPrint.debug("request url:" + newUrl);
                Request request = chain.request();
                if(!requestUrl.equals(newUrl)){
                    request = request.newBuilder()
                            .url(newUrl)
                            .build();
                }
                Response response = chain.proceed(request);
                // The response passes through SnooperInterceptor.proceedGzip before it returns to
                // earlier interceptors.
                return SnooperInterceptor.proceedGzip(response);
            }
        });
        // Headers are registered before SwitchServerInterceptor, so a request resent to another
        // server by that interceptor still carries them.
        addHeadersInterceptor(builder);
        //动态服务器切换功能
        builder.addInterceptor(new SwitchServerInterceptor());
    }

    protected void addHeadersInterceptor(OkHttpClient.Builder builder){
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // header() replaces any value already set, so these override caller-supplied
                // headers of the same names; the device id goes out under both the devieceId and
                // deviceId names.
                String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
                Request.Builder requestBuilder = originalRequest.newBuilder()
                        .header("devieceId", deviceId)
                        .header("deviceId", deviceId)
                        .header("deviceName", Build.MODEL)
                        .header("version", ATCompileUtil.TAG)
                        .header("displayVersion", AppGlobal.versionName)
                        .header("ClientType", "android")
                        .header("client-form",
                                AppGlobal.isPad() ? "pad" : "phone")
                        //设置请求的语言
                        .header("Accept-Language",
                                ModuleApiManager.getSettingApi().getCurrentLanguage(BaseApplication.Instance));
                // The okhttpNonContentType marker is consumed here: with value 1 it is stripped
                // before sending and the default Content-Type is skipped; any other value stays on
                // the request.
                String okhttpNonContentType = originalRequest.header("okhttpNonContentType");
                boolean nonContentType = false;
                if("1".equals(okhttpNonContentType)){
                    nonContentType = true;
                    requestBuilder.removeHeader("okhttpNonContentType");
                }
                //当请求body为空时，添加text/json的contentType类型
                if(originalRequest.body() == null && !nonContentType){
                    requestBuilder.header("Content-Type", "text/json");
                }

                Request request = requestBuilder.build();

                return chain.proceed(request);
            }
        });
    }

    @Override
    protected void authenticator(OkHttpClient.Builder builder) {
        // Outer of the two auth interceptors: it sees the final response, handles 401 and re-sends
        // failed GETs, and the bearer interceptor added after it runs on every proceed call it
        // makes.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain)  throws IOException {
                try {
                    Request request = chain.request();
                    //GET请求失败时的重试次数
                    String okhttpRetryCountString = request.header("okhttpRetryCount");
                    // One extra attempt by default; a non-numeric header value throws
                    // NumberFormatException, which the catch below turns into an IOException.
                    int tryCount = 1;
                    if(!TextUtils.isEmpty(okhttpRetryCountString)){
                        tryCount = Integer.valueOf(okhttpRetryCountString);
                    }

                    Response response = chain.proceed(request);
                    if(response.code() == 401){
                        //是否跳过401逻辑
                        boolean skip401 = false;
                        String skip401Str = request.header("skip401");
                        if("1".equals(skip401Str)){
                            skip401 = true;
                        }

                        // With skip401 set to 1 the 401 response is returned untouched so the
                        // caller can handle it.
                        if(skip401){
                            return response;
                        }
                        // The first 401 response is closed to release its connection before the
                        // request is sent again.
                        response.close();
                        HttpUrl url = request.url();
                        // When the URL embeds user and password, the retry uses Basic credentials
                        // and sets skipAuthorization so the bearer interceptor downstream leaves
                        // that Authorization header in place.
                        if(!TextUtils.isEmpty(url.username()) &&
                                !TextUtils.isEmpty(url.password())){
                            //带用户名密码的基于basic认证
                            String credential = Credentials.basic(url.username(), url.password());
                            response = chain.proceed(request.newBuilder()
                                    .header("skipAuthorization", "1")
                                    .header("Authorization", credential)
                                    .build());
                        } else {
                            // Otherwise the token is refreshed first and the request re-sent with
                            // the new bearer token; a refresh failure propagates to the catch and
                            // becomes an IOException.
                            updateToken();
                            response = chain.proceed(request.newBuilder()
                                    .header("Authorization", "Bearer " + SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token)
                                    .build());
                        }
                    }

                    String method = request.method();
                    if("GET".equals(method)){
                        // Re-sends an unsuccessful GET up to tryCount more times, stopping at the
                        // first success: with the default 1 a failing GET goes out once more, with
                        // okhttpRetryCount 0 not at all. Each attempt resends the request as it
                        // entered this interceptor.
                        for(int i=0;!response.isSuccessful() && i<tryCount;i++){
                            response.close();
                            response = chain.proceed(request);
                        }
                    }
                    return response;
                } catch (Exception e){
                    e.printStackTrace();
                    // Any failure, including refresh errors, reaches the caller as an IOException
                    // carrying only the original message.
                    throw new IOException(e.getMessage());
                }
            }
        });

        // Inner auth interceptor: it attaches the stored bearer token unless skipAuthorization is
        // 1 or the token is empty, and refreshes the token after the fact when the server flags it
        // expired.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                String token = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
                Request.Builder requestBuilder = originalRequest.newBuilder();
                boolean skipAuthorization = false;
                String skipAuthorizationStr = originalRequest.header("skipAuthorization");
                if("1".equals(skipAuthorizationStr)){
                    skipAuthorization = true;
                }
                if(!skipAuthorization && !TextUtils.isEmpty(token)){
                    requestBuilder.header("Authorization", "Bearer " + token);
                }
                Response response = chain.proceed(requestBuilder.build());
                try {
                    // A token_expired response header triggers a refresh for later requests; this
                    // response is still returned as is, and refresh errors are only logged.
                    String tokenExpired = response.header("token_expired");
                    if (Util.getBoolean(tokenExpired)) {
                        updateToken();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return response;
            }
        });
    }

    /**
     * url must not be null, since it is lower-cased before the try.
     */
    public static void putServerConfigUrl(String url){
        if(serverConfigUrlList.contains(url.toLowerCase())){
            return;
        }
        serverConfigUrlList.add(url.toLowerCase());
        try {
            URI uri = URI.create(url);
            int port = uri.getPort();
            // URI.getPort gives -1 when no port is written, so only an explicit default port (80
            // for http, 443 for https) needs clearing.
            if(uri.getScheme().toLowerCase().equals("http") && port == 80){
                port = -1;
            } else if(uri.getScheme().toLowerCase().equals("https") && port == 443){
                port = -1;
            }
            if(port == -1){
                URI newURI = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), port, uri.getPath(), uri.getQuery(), uri.getFragment());
                String newUrl = newURI.toString();
                if(serverConfigUrlList.contains(newUrl.toLowerCase())){
                    return;
                }
                serverConfigUrlList.add(newUrl.toLowerCase());
            }
        } catch (Throwable e) {
            // A malformed URL or one without a scheme only skips the port variant; the raw form
            // added above stays in the list.
            e.printStackTrace();
        }
    }

    /**
     * Blocks requests while ServerConfigManager is not initialised, except for the URLs in
     * serverConfigUrlList.
     */
    public static class ServerConfigInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            String requestUrl = chain.request().url().url().toString();
            // Comparison is on the whole lower-cased URL string, so the query string must match
            // too.
            if(!serverConfigUrlList.contains(requestUrl.toLowerCase())){
                if(!ServerConfigManager.isInited()){
                    try {
                        LogPrint.warning("requestUrl:" + requestUrl);
                        LogPrint.warning("serverConfigUrl:" + ATCompileUtil.SERVER_CONFIG_URL);
                        // Starts a remote config load and then fails this request either way; the
                        // IOException thrown inside the try is caught by the Throwable handler, so
                        // callers see the "server config load fail!" message.
                        ServerConfigManager.loadRemote();
                        throw new IOException(UITools.getString(R.string.problem_with_network_please_check_and_retry));
                    } catch (Throwable e){
                        throw new IOException("server config load fail!");
                    }
                }
            }

            Request request = chain.request();
            return chain.proceed(request);
        }
    }
}
