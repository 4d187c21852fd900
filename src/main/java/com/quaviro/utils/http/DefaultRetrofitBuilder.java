/*
 * Wraps a Retrofit builder preset with the shared global OkHttp client, a Gson converter and an
 * RxJava 2 call adapter; callers set a base URL and then take the builder to finish it.
 */
package com.quaviro.utils.http;

import com.google.gson.extension.GsonFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DefaultRetrofitBuilder {
    /**
     * Created per instance, but the client is the single global one from OkHttpClientFactory, so
     * all builders share it.
     */
    protected Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(OkHttpClientFactory.getInstance().getGlobalOkHttpClient()).addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson())).addCallAdapterFactory(RxJava2CallAdapterFactory.create());

    public DefaultRetrofitBuilder baseUrl(String baseUrl) {
        // Appends a trailing slash, so a base ending in /v1 becomes /v1/, because Retrofit rejects
        // base URLs whose path lacks one.
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.retrofitBuilder.baseUrl(url);
        return this;
    }

    public Retrofit.Builder builder() {
        return this.retrofitBuilder;
    }
}
