package com.quaviro.sled.httpclient;

import com.google.gson.extension.GsonFactory;

import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services of servers outside the server config (the user service at
 * HOME_SERVER_URL): a plain client without the app's token and header interceptors, since those
 * calls sign themselves with their own headers.
 */
public class RetrofitRequestClient2 {
    private static RetrofitRequestClient2 instance;

    public static RetrofitRequestClient2 getInstance() {
        if (instance == null) {
            instance = new RetrofitRequestClient2();
        }
        return instance;
    }

    public <T> T createService(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .client(com.quaviro.utils.http.OkHttpClientFactory.getInstance().createOkHttpClientBuilder(false).build())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .addCallAdapterFactory(new BGRxJavaCallAdapterFactory())
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .build()
                .create(service);
    }
}
