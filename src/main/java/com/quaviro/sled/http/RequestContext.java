/*
 * Carries the settings of one outgoing HTTP request: URL, method, timeouts, body data, header map,
 * charsets, caching, retry and redirect callbacks, SSL and cookie flags, and a progress listener.
 * Each instance starts with a fixed set of client headers: gzip, build tag, device id, model,
 * client type, language and user agent. addHeader and setContentType keep the Content-Type header
 * and the contentType field in step. Static helpers build and split query strings and join a root
 * URL with a server path.
 */
package com.quaviro.sled.http;

import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.PathUtil;
import com.quaviro.sled.util.ProgressListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestContext {
    public static final int MAX_REDIRECT_COUNT = 10;

    protected String url;

    protected int connectionTimeout;

    protected int soTimeout;

    protected HttpRequest.HttpType type = HttpRequest.HttpType.GET;

    protected String contentType;

    /**
     * All headers keyed by name; put replaces an earlier value under the same name, so a later
     * addHeader overrides a default.
     */
    protected JSONObject headers = new JSONObject();

    /**
     * Defaults to UTF-8, so setContentType derives a charset from the content type only after this
     * has been emptied.
     */
    protected String requestCharset = "UTF-8";

    protected String responseCharset;

    protected Object data;

    protected HttpRequest.CacheMode cacheMode;

    protected Date cacheExpire;

    protected String cachePrimaryKey;

    protected String cacheExtraKey;

    protected int retryCount = 3;

    protected Method.Func2E<RequestContext,ResponseContext, Boolean> retryHandler;

    protected int redirectCount = 0;

    protected Method.Func2E<RequestContext,ResponseContext, Boolean> redirectHandler;

    protected boolean skipSSL = false;

    protected boolean includeCookies = true;

    protected ProgressListener progressListener;

    protected static String devieceId;

    /**
     * Computed once per process in the static block from BaseApplication.Instance, so that
     * application object must exist before this class loads.
     */
    protected static String deviceId;

    /**
     * Must be assigned before the first RequestContext is built. The constructor invokes it, and a
     * null here throws a NullPointerException that the JSONException catch does not handle.
     */
    public static Method.Func<String> getLanguageFunc;

    static {
        deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(BaseApplication.Instance);
    }

    public RequestContext(){
        try {
            // Defaults are applied in this order, and any later addHeader under the same name
            // overrides them.
            addHeader("Accept-Encoding", "gzip");
            addHeader("version", ATCompileUtil.TAG);
            // Both header spellings carry the same device id.
            addHeader("devieceId", deviceId);
            addHeader("deviceId", deviceId);
            addHeader("deviceName", Build.MODEL);
            addHeader("ClientType", "android");
            // The returned language becomes the header value; JSONObject.put removes the key
            // instead when the value is null.
            addHeader("Accept-Language", getLanguageFunc.invoke());
            addHeader("User-Agent", "apache.http");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Goes through addHeader, so contentType is filled too while it is still empty.
     */
    public void addHeadContentTypeJson() throws JSONException {
        addHeader("Content-Type", "application/json");
    }

    /**
     * Drops the default gzip Accept-Encoding entry from the header map.
     */
    public void removeHeadEncoding() throws JSONException {
        if (getHeaders().has("Accept-Encoding")) {
            getHeaders().remove("Accept-Encoding");
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public HttpRequest.CacheMode getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(HttpRequest.CacheMode cacheMode) {
        this.cacheMode = cacheMode;
    }

    public Date getCacheExpire() {
        return cacheExpire;
    }

    public void setCacheExpire(Date cacheExpire) {
        this.cacheExpire = cacheExpire;
    }

    public HttpRequest.HttpType getType() {
        return type;
    }

    public void setType(HttpRequest.HttpType type) {
        this.type = type;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Records the type, and adds a Content-Type header only when none exists, so an explicit
     * header wins. Example: if headers lack Content-Type, setContentType("text/plain;
     * charset=GBK") adds that header. requestCharset stays UTF-8 unless it was emptied first; in
     * that case HttpUtil.getcharsetFromContenttype derives it.
     */
    public void setContentType(String contentType) throws JSONException {
        this.contentType = contentType;
        if(!headers.has("Content-Type"))
            addHeader("Content-Type", contentType);
        if(TextUtils.isEmpty(requestCharset)){
            setRequestCharset(HttpUtil.getcharsetFromContenttype(contentType));
        }
    }

    public JSONObject getHeaders() {
        return headers;
    }

    public String getRequestCharset() {
        return requestCharset;
    }

    public void setRequestCharset(String requestCharset) {
        this.requestCharset = requestCharset;
    }

    public String getResponseCharset() {
        return responseCharset;
    }

    public void setResponseCharset(String responseCharset) {
        this.responseCharset = responseCharset;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getCachePrimaryKey() {
        return cachePrimaryKey;
    }

    public void setCachePrimaryKey(String cachePrimaryKey) {
        this.cachePrimaryKey = cachePrimaryKey;
    }

    public String getCacheExtraKey() {
        return cacheExtraKey;
    }

    public void setCacheExtraKey(String cacheExtraKey) {
        this.cacheExtraKey = cacheExtraKey;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public Method.Func2E<RequestContext, ResponseContext, Boolean> getRetryHandler() {
        return retryHandler;
    }

    public void setRetryHandler(Method.Func2E<RequestContext, ResponseContext, Boolean> retryHandler) {
        this.retryHandler = retryHandler;
    }

    public int getRedirectCount() {
        return redirectCount;
    }

    public void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    public Method.Func2E<RequestContext, ResponseContext, Boolean> getRedirectHandler() {
        return redirectHandler;
    }

    public void setRedirectHandler(Method.Func2E<RequestContext, ResponseContext, Boolean> redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    public boolean isSkipSSL() {
        return skipSSL;
    }

    public void setSkipSSL(boolean skipSSL) {
        this.skipSSL = skipSSL;
    }

    public boolean isIncludeCookies() {
        return includeCookies;
    }

    public void setIncludeCookies(boolean includeCookies) {
        this.includeCookies = includeCookies;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Stores the header, and the first Content-Type header also fills contentType through
     * setContentType. That call finds the header already present and does not add it again, so the
     * two methods do not recurse endlessly. Later Content-Type headers change only the map and
     * leave the contentType field as it was.
     */
    public void addHeader(String name, String value) throws JSONException {
        headers.put(name, value);
        if(name.equals("Content-Type") && TextUtils.isEmpty(contentType))
            setContentType(value);
    }

    /**
     * For GET with Map data, returns the URL with the map appended as a query, then clears the
     * map, which is the caller's own object; a second call therefore adds nothing. Other methods,
     * and data that is not a Map, return the URL unchanged.
     */
    public String makeQueryUrl(){
        String url = getUrl();
        if(getType() == HttpRequest.HttpType.GET){
            Object data = getData();
            if(data instanceof Map){
                // Unchecked cast: a Map with non-String values fails with ClassCastException only
                // when its values are read below.
                Map<String, String> params = (Map<String, String>) data;
                url = makeQueryUrl(url, params);
                params.clear();
            }
        }
        return url;
    }

    public static String makeQueryUrl(String url, Map<String, String> params){
        if(params != null && params.size() > 0){
            ArrayList<String> paramsStringList = new ArrayList<String>();
            for(Map.Entry<String, String> entry : params.entrySet()){
                // The one-argument URLEncoder.encode uses the platform default charset, and a null
                // value throws NullPointerException.
                paramsStringList.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()));
            }
            String urlParams = ArrayUtil.join(paramsStringList, "&");
            url = appendQueryParam(url, urlParams);
        }
        return url;
    }


    /**
     * Works like the Map form but reads a JSONObject. getString turns numbers and booleans into
     * text, and a key whose value cannot be read that way is logged and left out.
     */
    public static String makeQueryUrl(String url, JSONObject params){
        if(params != null && params.length() > 0){
            ArrayList<String> paramsStringList = new ArrayList<String>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()){
                String key = keys.next();
                try {
                    paramsStringList.add(key + "=" + URLEncoder.encode(params.getString(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String urlParams = ArrayUtil.join(paramsStringList, "&");
            url = appendQueryParam(url, urlParams);
        }
        return url;
    }


    public static String appendQueryParam(String url, String key, String value){
        String urlParam = key + "=" + URLEncoder.encode(value);
        return appendQueryParam(url, urlParam);
    }

    public static String appendQueryParam(String url, String urlParam){
        return url.indexOf("?") == -1 ? url + "?" + urlParam : url + "&" + urlParam;
    }


    /**
     * Returns the text before the first ?, or the whole URL when it has none.
     */
    public static String getRawUrl(String url){
        return url.split("[?]")[0];
    }

    public static Map<String, String> getUrlParams(String url){
        String[] urlParts = url.split("[?]");
        if(urlParts.length < 2)
            return new HashMap<String, String>();
        Map<String, String> params = new HashMap<String, String>();
        String[] kvArray = urlParts[1].split("[&]");
        for(String s : kvArray) {
            String[] p = s.split("[=]");
            if (p.length == 2) {
                params.put(p[0], URLDecoder.decode(p[1]));
            }
        }
        return params;
    }

    /**
     * Drops one leading slash from serverUrl. It then uses serverUrl as-is when
     * HttpRequest.isStartWithHTTP accepts it, otherwise joins it to rootUrl with PathUtil.combine.
     * Backslashes in the result become forward slashes. serverUrl must not be empty, since
     * charAt(0) throws on an empty string.
     */
    public static String packUrl(String rootUrl, String serverUrl){
        if(serverUrl.charAt(0) == '/'){
            serverUrl = serverUrl.substring(1, serverUrl.length());
        }
        return (HttpRequest.isStartWithHTTP(serverUrl) ? serverUrl : PathUtil.combine(rootUrl, serverUrl)).replace("\\", "/");
    }
}
