/*
 * Runs HTTP requests described by a RequestContext over an OkHttp client, with an optional cache
 * layer. request picks the cache mode, per request or from the static default, and reads
 * CacheManager, calls remoteRequest, or both. remoteRequest builds the URL, body and headers,
 * executes synchronously, fills a ResponseContext, and calls itself again to follow 302 redirects
 * or retry failures while counters stored in the RequestContext allow. Static helpers join and
 * test URLs and build an Apache SchemeRegistry with per-host certificates. The cookie store and
 * default cache mode are static, so they are shared by every instance.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.ssl.SSLSocketFactoryCreator;
import com.quaviro.sled.http.ssl.SSLSocketFactoryEx;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.extension.HttpUrlBuilder;
import okhttp3.extension.ProgressRequestBody;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONObject;

/**
 * Http请求类 <br>
 */
@SuppressWarnings("deprecation")
public class HttpRequest {

    public static final String TAG = "HTTP";

    //保存cookie的store
    protected static CookieStore cookieStore;

    public static void setCookieStore(CookieStore store) {
        cookieStore = store;
    }

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    /** 缓存模式 */
    protected static CacheMode cacheMode = CacheMode.LOAD_NO_CACHE;

    /**
     * 设置缓存模式
     * @param mode
     */
    public static void setCacheMode(CacheMode mode) {
        // Static, so the change applies to every instance for any request whose context has no
        // cache mode of its own.
        cacheMode = mode;
    }

    protected OkHttpClient okHttpClient;

    /**
     * The caller's client is used as given, so its own timeouts, interceptors and redirect
     * settings apply to every request.
     */
    public HttpRequest(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * 缓存模式
     */
    public static enum CacheMode {
        /**
         * 从网络获取数据<br>
         * 默认
         */
        LOAD_NO_CACHE,

        /**
         * 如果本地有缓存优先从缓存加载，否则从网络获取
         */
        LOAD_CACHE_ELSE_NETWORK,

        /**
         * 只从缓存加载
         */
        LOAD_CACHE_ONLY;
    }

    /** HTTP请求方式 */
    public static enum HttpType {
        GET,
        POST,
        PUT,
        DELETE,
        /**
         * remoteRequest handles FORM exactly like POST.
         */
        FORM;
    }

    /**
     * 根据配置项请求
     * @param context
     * @return
     * @throws Exception
     */
    public ResponseContext request(RequestContext context) throws Exception {
        ResponseContext ret = null;
        // A mode set on the context overrides the class-wide default.
        CacheMode cacheMode = context.getCacheMode();
        if (cacheMode == null) {
            cacheMode = HttpRequest.cacheMode;
        }
        switch (cacheMode) {
            case LOAD_NO_CACHE://没有缓存
                ret = remoteRequest(context);
                break;
            // A cache hit is flagged as cached; on a miss the network reply is stored only when
            // its status is 200, so error replies are never cached.
            case LOAD_CACHE_ELSE_NETWORK://优先取缓存的数据
                ret = CacheManager.getCache(context);
                if (ret == null) {
                    ret = remoteRequest(context);
                    if (ret.statusCode == 200) {
                        //缓存请求结果
                        CacheManager.insertCache(context, ret);
                    }
                } else {
                    ret.setCache(true);
                }
                break;
            // Never touches the network; a miss returns a made-up response with status 901 and an
            // explanatory text.
            case LOAD_CACHE_ONLY:
                ret = CacheManager.getCache(context);
                if (ret == null) {
                    ret = new ResponseContext();
                    ret.setStatusCode(901);
                    ret.setResponseText("has not any cache");
                }
                break;
        }

        return ret;
    }

    /**
     * 直接从远程请求数据
     * @param context
     * @return
     * @throws Exception
     */
    protected ResponseContext remoteRequest(RequestContext context)
            throws Exception {

        // Every exception is printed and then rethrown unchanged, so callers still see the
        // failure.
        try {

            //地址转换
            context.setUrl(ATCompileUtil.checkReplaceUrl(context.getUrl()));

            // The emptiness check runs after checkReplaceUrl, so it applies to the replaced
            // address.
            if (TextUtils.isEmpty(context.getUrl())) {
                throw new IllegalArgumentException("Url is Required");
            }

            LogPrint.warning(TAG, "URL:" + context.getUrl());
            Request.Builder reqBuilder = new Request.Builder();
            HttpUrlBuilder urlBuilder = new HttpUrlBuilder(context.getUrl());
            ProgressListener progressListener = context.getProgressListener();


            //设置post提交的参数
            RequestBody body = null;
            Object reqData = context.getData();
            if (reqData != null) {
                switch (context.getType()) {
                    // For GET, Map entries or JSONObject keys become query parameters; any other
                    // data type is ignored and no body is built.
                    case GET:
                        //get的参数在url上面
                        if (reqData instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, String> params = (Map<String, String>) reqData;
                            for (Map.Entry<String, String> item : params.entrySet()) {
                                urlBuilder.addQueryParameter(item.getKey(), item.getValue());
                            }
                        } else if (reqData instanceof JSONObject) {
                            JSONObject json = (JSONObject) reqData;
                            Iterator<String> it = json.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                String value = JsonUtil.getString(json, key);
                                urlBuilder.addQueryParameter(key, value);
                            }
                        }

                        break;
                    default:
                        // A list whose first element is a FormItem becomes a FormEntity body; an
                        // empty list or one of other objects leaves body null. Any other object is
                        // sent as its toString with no media type, so a Content-Type must come
                        // from the context headers.
                        if (reqData instanceof List) {
                            List reqFormItems = (List) reqData;
                            if (reqFormItems.size() > 0 && reqFormItems.get(0) instanceof FormItem) {
                                FormEntity requestEntity = new FormEntity(reqFormItems);
                                body = requestEntity.getRequestBody();
                            }
                        } else {
                            body = RequestBody.create(null, reqData.toString());
                        }
                }
            }

            // Wrapping happens after the body is chosen, so progress counts the bytes actually
            // written for it.
            if(body != null && progressListener != null) {
                //记录进度的body
                body = new ProgressRequestBody(body) {
                    @Override
                    public void progress(long transferred, long total) {
                        progressListener.progressTransferred(transferred, total);
                    }
                };
            }

            // Without this step, POST, PUT and DELETE would be given a null body.
            if(context.getType() != HttpType.GET && body == null) {
                //okHttp3的http的body不能为空
                body = RequestBody.create(null, "");
            }

            // GET needs no call here because Request.Builder defaults to GET.
            switch (context.getType()) {
                case POST:
                case FORM:
                    reqBuilder.post(body);
                    break;
                case PUT:
                    reqBuilder.put(body);
                    break;
                case DELETE:
                    reqBuilder.delete(body);
                    break;
            }

            //添加http头信息
            Map<String, Object> headers = ConvertUtil.jsonObjectToMap(context.getHeaders());
            for (Map.Entry<String, Object> item : headers.entrySet()) {
                String key = item.getKey();
                reqBuilder.addHeader(key, (String) item.getValue());
            }

            reqBuilder.url(urlBuilder.build());

            // execute blocks the calling thread until the response arrives.
            Response response = okHttpClient.newCall(reqBuilder.build()).execute();

            ResponseContext responseContext = new ResponseContext();

            // The recorded request URL is the built Request's toString, not the bare address.
            responseContext.setRequestUrl(reqBuilder.build().toString());

            //记录返回的http头信息
            for(String headerName : response.headers().names()) {
                String headerValue = response.headers().get(headerName);
                responseContext.addHeader(headerName, headerValue);
            }

            responseContext.setStatusCode(response.code());
            responseContext.setCharset(context.getResponseCharset());
            responseContext.setResponseBody(response.body());

            boolean requestSuccess = responseContext.isSuccess();

            // The counter is checked before it is raised, so counts 0 through 10 each follow one
            // more redirect: eleven 302 replies in a row are followed and the twelfth throws.
            if(responseContext.getStatusCode() == HttpsURLConnection.HTTP_MOVED_TEMP) {
                //302,重定向
                //重定向次数不超过10
                if (context.getRedirectCount() > 10) {
                    LogPrint.error("重定向过多");
                    throw new Exception(UITools.getLocaleTextResource(R.string.handle_fail));
                } else {
                    context.setRedirectCount(context.getRedirectCount() + 1);

                    //自定义重定向处理器
                    boolean isHandleRedirect = false;
                    // A custom handler returning true stops default handling, and the 302 response
                    // itself is returned; otherwise the Location header becomes the new URL and
                    // the same context, with its method, data and headers, is sent again.
                    if(context.getRedirectHandler() != null) {
                        isHandleRedirect = context.getRedirectHandler().invoke(context, responseContext);
                    }
                    if(!isHandleRedirect) {
                        //默认重定向处理
                        String location = responseContext.getHeaders().getString("Location");
                        context.setUrl(location);
                        responseContext = remoteRequest(context);
                    }
                }
            } else if(!requestSuccess) {
                //不是被允许的请求方式的情况，autoretry只能在get应用
                if (context.getType() != HttpType.GET && responseContext.getStatusCode() != HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    // A failed non-GET request clears its retries unless the status is 401; a GET,
                    // or any 401, is retried while the count is above zero. With a count of 2, a
                    // GET that keeps failing is sent three times.
                    context.setRetryCount(0);
                } else if (context.getRetryCount() > 0) {
                    // The count is lowered before retrying, so each nested call sees one fewer
                    // retry and the recursion ends at zero.
                    context.setRetryCount(context.getRetryCount() - 1);

                    //自定义重试处理器
                    boolean isHandleRetry = false;
                    if(context.getRetryHandler() != null) {
                        isHandleRetry = context.getRetryHandler().invoke(context, responseContext);
                    }
                    if(!isHandleRetry) {
                        //默认重试处理
                        responseContext = remoteRequest(context);
                    }
                }
            }

            // Clearing the count on success lets the listener block below fire.
            if(responseContext.isSuccess()) {
                context.setRetryCount(0);
            }
            // Listener callbacks run only when the retry count is zero, that is after a success or
            // once retries are used up, so failed attempts that will be retried report nothing.
            if(progressListener != null && context.getRetryCount() == 0) {
                if(responseContext.isSuccess())
                    progressListener.onSuccess();
                else
                    progressListener.onFail();
                progressListener.onComplete();
            }

            return responseContext;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * 将地址拼接在一起
     * @param url
     * @return
     */
    public static String packUrl(String strUrl, String url) {
        // url must be non-empty, since charAt(0) on an empty string throws; a leading slash is
        // dropped before combining.
        if (url.charAt(0) == '/') {
            //要求在baseurl后面的url不能用"/"开头
            url = url.substring(1, url.length());
        }

        String finalUrl = "";
        if (!isStartWithHTTP(url)) {
            finalUrl = PathUtil.combine(strUrl, url);
        } else {
            finalUrl = url;
        }
        finalUrl = finalUrl.replace("\\", "/");

        return finalUrl;
    }

    /**
     * 是否http开头
     * @return
     */
    public static boolean isStartWithHTTP(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.toLowerCase();
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static boolean isHttpScheme(String sheme) {
        if(TextUtils.isEmpty(sheme))
            return false;

        sheme = sheme.toLowerCase();
        return sheme.equals("http") || sheme.equals("https");
    }

    /**
     * The certificate file name is looked up by the URL's host in ATCompileUtil.HTTPS_CERS; a hit
     * loads it from the cer/ folder through SSLSocketFactoryCreator, a miss falls back to
     * SSLSocketFactoryEx.
     */
    public static SchemeRegistry createSchemeRegistry(String strUrl) throws Exception {
        //导入证书,完成ssl的认证
        URI uri = URI.create(strUrl);
        SSLSocketFactory sf;
        String cer = ATCompileUtil.HTTPS_CERS.get(uri.getHost());
        if (TextUtils.isEmpty(cer)) {
            sf = new SSLSocketFactoryEx();
        } else {
            SSLSocketFactoryCreator sslSocketFactory4jHttp = new SSLSocketFactoryCreator();
            sf = sslSocketFactory4jHttp.create("cer/" + cer);
        }

        //校验服务器证书与主机名是否匹配
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        SchemeRegistry schemeRegistry = new SchemeRegistry();

        //http请求--80端口
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        //https请求--跟普通的SSL客户端一样443端口
        schemeRegistry.register(new Scheme("https", sf, 443));

        return schemeRegistry;
    }

}
