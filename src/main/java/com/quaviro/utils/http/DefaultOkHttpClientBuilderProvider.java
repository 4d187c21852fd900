package com.quaviro.utils.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** Client builders with the usual timeouts, and the auth interceptor when one is set and asked for. */
public class DefaultOkHttpClientBuilderProvider implements OkHttpClientFactory.IOkHttpClientBuilderProvider {
    protected Interceptor authInterceptor;

    @Override
    public OkHttpClient.Builder provideOkHttpClientBuilder(boolean includeAuthInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        if (includeAuthInterceptor && authInterceptor != null)
            builder.addInterceptor(authInterceptor);
        return builder;
    }

    @Override
    public void setAuthInterceptor(Interceptor interceptor) {
        this.authInterceptor = interceptor;
    }
}
