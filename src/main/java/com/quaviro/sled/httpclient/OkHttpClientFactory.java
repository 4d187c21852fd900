package com.quaviro.sled.httpclient;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

/**
 * Base of the app's OkHttp client factories: a builder with the usual timeouts (from
 * {@link com.quaviro.utils.http.OkHttpClientFactory}), then the interceptors a subclass adds
 * before the authentication step, then its authentication interceptors.
 */
public class OkHttpClientFactory {

    public OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder builder = com.quaviro.utils.http.OkHttpClientFactory.getInstance().createOkHttpClientBuilder(false);
        addInterceptorBefore(builder);
        authenticator(builder);
        return builder;
    }

    protected void addInterceptorBefore(OkHttpClient.Builder builder) {
    }

    protected void authenticator(OkHttpClient.Builder builder) {
    }

    /** Gets a new access token; the authentication interceptors call it on a 401 or an expired token. */
    protected void updateToken() throws Exception {
    }

    /** The decoded value of the first field of that name in a form body, or null. */
    public static String getFormBodyValue(FormBody formBody, String name) {
        for (int i = 0; i < formBody.size(); i++) {
            if (formBody.name(i).equals(name)) {
                return formBody.value(i);
            }
        }
        return null;
    }
}
