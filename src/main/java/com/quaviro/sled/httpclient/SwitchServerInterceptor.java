/*
 * Fails a request over to another configured server when it hits a network error. The interceptor
 * catches the failure, asks trySwitchServer for the same URL with its base swapped for the next
 * one in a multi-URL config entry, and sends that once; ServerConfigManager is told of the change.
 * If no alternative exists or the second attempt also fails, the first exception is rethrown.
 */
package com.quaviro.sled.httpclient;

import android.text.TextUtils;

import com.quaviro.sled.model.ServerConfigModel;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.extension.GsonFactory;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换服务器地址的拦截器
 */
public class SwitchServerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            return chain.proceed(request);
        } catch (Throwable e) {
            if(isTrySwitchThrowable(e)){
                // Any error from the switch or the second attempt is swallowed below, so the
                // caller sees the original exception.
                try {
                    String oldUrl = request.url().toString();
                    String otherUrl = trySwitchServer(oldUrl);
                    if(!TextUtils.isEmpty(otherUrl)){
                        Request otherRequest = request.newBuilder()
                                .url(otherUrl)
                                .build();
                        return chain.proceed(otherRequest);
                    }
                } catch (Throwable e1) {

                }
            }
            throw e;
        }
    }

    public static boolean isNetworkThrowable(Throwable e){
        return isTrySwitchThrowable(e);
    }

    /**
     * The three named types are IOException subclasses, so every IOException qualifies; other
     * throwables qualify only when the message contains "Unable to resolve host".
     */
    public static boolean isTrySwitchThrowable(Throwable e){
        if(e instanceof UnknownHostException ||
                e instanceof SocketTimeoutException ||
                e instanceof NoRouteToHostException ||
                e instanceof IOException){
            return true;
        }
        String errorMsg = e.getMessage();
        if(errorMsg != null && errorMsg.contains("Unable to resolve host")){
            return true;
        }
        return false;
    }

    public static String trySwitchServer(String url) throws JSONException {
        // Round-trips the config model through Gson JSON into a map so every config field can be
        // scanned without naming it.
        String jsonString = GsonFactory.getGson().toJson(ServerConfigManager.getServerConfigModel());
        Map<String, Object> serverConfigMap = ConvertUtil.jsonObjectToMap(new JSONObject(jsonString));
        for(Object obj : serverConfigMap.values()){
            if(obj == null){
                continue;
            }
            String val = obj.toString();
            String[] urlList = ServerConfigModel.split(val);
            // Values that split into fewer than two URLs have no alternative to switch to.
            if(urlList.length < 2){
                continue;
            }
            String findedBaseUrl = null;
            for(String s : urlList){
                // The first listed base URL contained in the request URL wins.
                if(url.contains(s)){
                    findedBaseUrl = s;
                    break;
                }
            }
            if(!TextUtils.isEmpty(findedBaseUrl)){
                String otherBaseUrl = switchOther(urlList, findedBaseUrl);
                // String.replace swaps every occurrence of the base URL, not only the prefix.
                String otherUrl = url.replace(findedBaseUrl, otherBaseUrl);
                ServerConfigManager.onBaseUrlChanged(findedBaseUrl, otherBaseUrl);
                return otherUrl;
            }
        }
        return null;
    }

    /**
     * Returns the entry after exclude, wrapping to the start: for [A, B, C], B gives C and C gives
     * A; an exclude not in the list comes back unchanged.
     */
    protected static String switchOther(String[] list, String exclude){
        int index = ArrayUtils.indexOf(list, exclude);
        if(index == -1){
            return exclude;
        }
        if(index == list.length - 1){
            index = 0;
        } else {
            index++;
        }
        return list[index];
    }
}
