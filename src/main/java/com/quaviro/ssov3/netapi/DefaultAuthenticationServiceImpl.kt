package com.quaviro.ssov3.netapi

import com.quaviro.sso.SsoConfig
import okhttp3.Credentials
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the v3 service on the config's base URL and client builder (a default one when none is
 * set), sending the config's client id and secret as the Basic header of every call.
 */
class DefaultAuthenticationServiceImpl(ssoConfig: SsoConfig) {

    val service: IAuthenticationService

    init {
        val client = (ssoConfig.okHttpClientBuilder ?: OkHttpClient.Builder())
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Authorization", Credentials.basic(ssoConfig.clientId ?: "", ssoConfig.clientSecret ?: ""))
                    .build())
            }
            .build()
        service = Retrofit.Builder().baseUrl(ssoConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(IAuthenticationService::class.java)
    }
}
