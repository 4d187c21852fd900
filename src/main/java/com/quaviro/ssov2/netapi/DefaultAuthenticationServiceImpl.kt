package com.quaviro.ssov2.netapi

import com.quaviro.sso.SsoConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal class DefaultAuthenticationServiceImpl(ssoConfig: SsoConfig) {

    val service: IAuthenticationService

    init {
        val builder = Retrofit.Builder().baseUrl(ssoConfig.baseUrl)
        // A caller-supplied builder from the config is used when present, otherwise a default
        // client.
        builder.client((ssoConfig.okHttpClientBuilder ?: OkHttpClient.Builder()).build())
        // The String-returning calls get the raw body (key:value lines for the resolver); Gson only
        // decodes refreshToken's typed result.
        builder.addConverterFactory(ScalarsConverterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create())
        val retrofit = builder.build()
        service = retrofit.create(IAuthenticationService::class.java)
    }

}
