package com.quaviro.sled.httpclient;

import com.google.gson.extension.GsonFactory;

import retrofit2.BGRxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit services of the app's own servers: the shared client (token, headers,
 * server config and switching), the app's Gson and RxJava observables.
 */
public class RetrofitRequestClient {
    private static RetrofitRequestClient instance;

    public static RetrofitRequestClient getInstance() {
        if (instance == null) {
            instance = new RetrofitRequestClient();
        }
        return instance;
    }

    /** Retrofit resolves relative paths only against a base URL that ends with a slash. */
    public static String adjustBaseUrl(String baseUrl) {
        if (baseUrl == null || baseUrl.endsWith("/")) {
            return baseUrl;
        }
        return baseUrl + "/";
    }

    public static Retrofit.Builder createRetrofitBuilder(String baseUrl) {
        return new Retrofit.Builder()
                .client(CMOkHttpClientFactory.getGlobalOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .addCallAdapterFactory(new BGRxJavaCallAdapterFactory())
                .baseUrl(adjustBaseUrl(baseUrl));
    }

    public <T> T createService(String baseUrl, Class<T> service) {
        return createRetrofitBuilder(baseUrl).build().create(service);
    }
}
