/*
 * Lazily created singleton that hands out OkHttp client builders from a swappable provider and
 * caches one global client built with the auth interceptor included. The provider can be replaced
 * and given an interceptor. However, the global client is built on the first getGlobalOkHttpClient
 * call and kept afterwards, so those settings must be in place before that call to affect it.
 */
package com.quaviro.utils.http;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientFactory {
    private static OkHttpClientFactory instance;
    protected IOkHttpClientBuilderProvider okHttpClientBuilderProvider = new DefaultOkHttpClientBuilderProvider();
    private OkHttpClient globalOkHttpClient;

    interface IOkHttpClientBuilderProvider {
        OkHttpClient.Builder provideOkHttpClientBuilder(boolean includeAuthInterceptor);

        void setAuthInterceptor(Interceptor interceptor);
    }

    public static OkHttpClientFactory getInstance() {
        if (instance == null) {
            instance = new OkHttpClientFactory();
        }
        return instance;
    }

    private OkHttpClientFactory() {
    }

    public OkHttpClient.Builder createOkHttpClientBuilder() {
        return createOkHttpClientBuilder(true);
    }

    /**
     * Each call asks the current provider, so swapping the provider affects later builders but not
     * an already cached global client.
     */
    public OkHttpClient.Builder createOkHttpClientBuilder(boolean includeAuthInterceptor) {
        return this.okHttpClientBuilderProvider.provideOkHttpClientBuilder(includeAuthInterceptor);
    }

    public OkHttpClient getGlobalOkHttpClient() {
        // Built once and cached; later calls return the same client even after the provider or
        // interceptor changes.
        if (this.globalOkHttpClient == null) {
            OkHttpClient.Builder builder = createOkHttpClientBuilder(true);
            this.globalOkHttpClient = builder.build();
        }
        return this.globalOkHttpClient;
    }

    public OkHttpClientFactory setOkHttpClientBuilderProvider(IOkHttpClientBuilderProvider okHttpClientBuilderProvider) {
        this.okHttpClientBuilderProvider = okHttpClientBuilderProvider;
        return this;
    }

    public OkHttpClientFactory setAuthInterceptor(Interceptor authInterceptor) {
        // Goes to whichever provider is current, so calling this after
        // setOkHttpClientBuilderProvider configures the new provider, not the old one.
        this.okHttpClientBuilderProvider.setAuthInterceptor(authInterceptor);
        return this;
    }
}
