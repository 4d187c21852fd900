package com.quaviro.nativeplugin.plugins;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quaviro.dagger.GlobalComponent;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.webview.LoginCookiesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A page's HTTP request, sent with the app's access token (Authorization: Bearer) unless the page
 * gives its own; the token goes only to the app's own servers (see isAppServer).
 */
public class AuthHttpRequestPlugin extends PluginHandlerAbstract {

    public AuthHttpRequestPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    /**
     * Params: url, method (get, post, put, delete), data, header, contentType, timeout (ms). The
     * answer is {code, body}: success for a 2xx status, error otherwise.
     */
    @NativeMethod
    public void ajax(Map<String, Object> params, ICallbackContext callbackContext) throws Throwable {
        String url = (String) params.get("url");
        String method = params.get("method") == null ? "get" : params.get("method").toString().toLowerCase();
        Object data = params.get("data");
        Map<String, Object> header = (Map<String, Object>) params.get("header");
        String contentType = (String) params.get("contentType");
        if (TextUtils.isEmpty(contentType)) contentType = "application/json; charset=UTF-8";
        long timeout = params.get("timeout") instanceof Number ? ((Number) params.get("timeout")).longValue() : 0;

        Request.Builder builder = new Request.Builder();
        boolean hasAuthorization = false;
        if (header != null) {
            for (Map.Entry<String, Object> entry : header.entrySet()) {
                if ("Authorization".equalsIgnoreCase(entry.getKey())) hasAuthorization = true;
                builder.header(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        String accessToken = (String) GlobalComponent.Holder.getInstance().getGlobalEnvironment().get("accessToken");
        if (!TextUtils.isEmpty(accessToken) && !hasAuthorization && isAppServer(url)) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        if ("get".equals(method) || "delete".equals(method)) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            if (data instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                    urlBuilder.addQueryParameter(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            builder.url(urlBuilder.build()).method(method.toUpperCase(), null);
        } else {
            String body = data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data);
            builder.url(url).method(method.toUpperCase(), RequestBody.create(MediaType.parse(contentType), body));
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if (timeout > 0) {
            clientBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        try (Response response = clientBuilder.build().newCall(builder.build()).execute()) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", response.code());
            result.put("body", response.body() == null ? null : response.body().string());
            if (response.isSuccessful()) {
                callbackContext.success(result);
            } else {
                callbackContext.error(result);
            }
        }
    }

    /**
     * Whether the url's host is one of the app's own servers: a host of its configured service
     * addresses, or a domain that the system config names as needing the sign-in.
     */
    public static boolean isAppServer(String url) {
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        if (target == null) return false;
        if (LoginCookiesManager.isInterceptUrl(target.host())) return true;
        for (String server : new String[]{ATCompileUtil.SERVER_CONFIG_URL, ATCompileUtil.SSO_URL, ATCompileUtil.UAM_URL,
                ATCompileUtil.UAM_API_URL, ATCompileUtil.FILE_STORAGE_URL, ATCompileUtil.BLOG_URL, ATCompileUtil.UNITY_TODO_URL,
                ATCompileUtil.LOCATION_SHARE_URL, ATCompileUtil.UPDATE_XML, ATCompileUtil.APP_UPGRADE, ATCompileUtil.DISK_URL,
                ATCompileUtil.INSTRUMENT_URI, ATCompileUtil.INDEX_URI, ATCompileUtil.SPECIAL_URL, ATCompileUtil.HOME_SERVER_URL,
                ATCompileUtil.HOME_SERVER_IMG_URL, ATCompileUtil.BINGO_APP_URL, ATCompileUtil.TIMES_CONTACTS_URL}) {
            HttpUrl own = server == null ? null : HttpUrl.parse(server);
            if (own != null && own.host().equalsIgnoreCase(target.host())) return true;
        }
        return false;
    }
}
