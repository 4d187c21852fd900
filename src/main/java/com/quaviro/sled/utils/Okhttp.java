package com.quaviro.sled.utils;

import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import okhttp3.OkHttpClient;

/** The app's shared HTTP client, for the Retrofit services that RetrofitUtil builds. */
public class Okhttp {
    protected static final Okhttp instance = new Okhttp();

    public static Okhttp getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return CMOkHttpClientFactory.getGlobalOkHttpClient();
    }
}
