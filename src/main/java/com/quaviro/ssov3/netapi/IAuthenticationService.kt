package com.quaviro.ssov3.netapi

import com.quaviro.ssov3.ServiceResultModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The OAuth calls of the SSO server (v3); the client's Basic header is added by the client that
 * DefaultAuthenticationServiceImpl builds.
 */
interface IAuthenticationService {

    @POST("oauth2/token")
    @FormUrlEncoded
    fun login(
        @Field("grant_type") grantType: String,
        @Field("username") userName: String,
        @Field("password") password: String
    ): Call<ServiceResultModel>

    @POST("oauth2/token")
    @FormUrlEncoded
    fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<ServiceResultModel>

    @GET("oauth2/logintoken")
    fun getLoginToken(@Query("access_token") accessToken: String): Call<ServiceResultModel>

    @GET("oauth2/authzcode")
    fun authzcode(
        @Query("client_id") clientId: String,
        @Query("access_token") accessToken: String
    ): Call<ServiceResultModel>
}
