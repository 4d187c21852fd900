/*
 * Declares the SSO server's Retrofit endpoints as form-encoded POSTs that send an X-Requested-With
 * header, each returning a Call. The v2 calls share one path and are told apart by the openid.mode
 * field, and they return the raw String body that SsoV2ResultResolver parses. Only refreshToken
 * returns a typed model, which Gson decodes.
 */
package com.quaviro.ssov2.netapi

import com.quaviro.ssov2.RefreshTokenResultModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface IAuthenticationService {
    /**
     * The literals the actions send match these constants: checkid_setup as openid.mode for login
     * and refresh_token as grant_type for refreshToken.
     */
    companion object {
        val MODE_LOGOUT = "logout"
        val MODE_CHECKID_SETUP = "checkid_setup"
        val GRANT_TYPE_REFLESH = "refresh_token"
    }

    @POST("v2")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun logout(
        @Field("openid.mode") mode: String,
        @Field("openid.ex.token") token: String
    ): Call<String>

    @POST("v2")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun login(
        @Field("openid.mode") mode: String,
        @Field("openid.ex.client_id") clientId: String,
        @Field("credential_type") credentialType: String,
        @Field("openid.ex.get_oauth_access_token") isGetToken: String,
        @Field("username") account: String,
        @Field("password") password: String,
        @Field("openid.ex.get_service_ticket") isGetServiceTicket: String
    ): Call<String>

    @POST("v2")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun getloginTicket(
        @Field("openid.mode") mode: String,
        @Field("client_id") clientId: String,
        @Field("openid.ex.client_secret") client_secret: String,
        @Field("openid.ex.token") token: String
    ): Call<String>

    @POST("oauth/2/token")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun refreshToken(
        @Field("client_id") clientId: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refleshToken: String
    ): Call<RefreshTokenResultModel>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths of the other calls.
     */
    @POST("/oauth2/token")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun authRefreshToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") client_secret: String,
        @Field("refresh_token") refresh_token: String,
        @Field("grant_type") grant_type: String
    ): Call<String>

    @POST("oauth2/token")
    @Headers("X-Requested-With: XMLHttpRequest")
    @FormUrlEncoded
    fun authorizationCode(
        @Field("grant_type") grantType: String,
        @Field("code") authCode: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Call<String>
}
