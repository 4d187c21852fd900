package com.quaviro.ssov2.netapi

import com.quaviro.sso.SsoConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class DefaultAuthenticationServiceImpl(ssoConfig: SsoConfig) {

    val service: IAuthenticationService

    init {
        val builder = Retrofit.Builder().baseUrl(ssoConfig.baseUrl)
        // A caller-supplied builder from the config is used when present, otherwise a default
        // client.
        builder.client((ssoConfig.okHttpClientBuilder ?: OkHttpClient.Builder()).build())
        // Gson only decodes refreshToken's typed result; the String-returning calls rely on
        // converting the raw body as a string.
        builder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()
        service = retrofit.create(IAuthenticationService::class.java)
    }

}
