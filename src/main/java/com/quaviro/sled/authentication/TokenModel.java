package com.quaviro.sled.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * The SSO token reply (oauth2/token): access and refresh token, their life in seconds and the
 * cipher token. expiresTime is worked out on receipt (now + expires_in), in ms since 1970.
 */
public class TokenModel {
    @SerializedName("access_token")
    protected String accessToken;
    @SerializedName("refresh_token")
    protected String refreshToken;
    @SerializedName("expires_in")
    protected long expiresIn;
    @SerializedName("cipher_token")
    public String cipherToken;
    protected long expiresTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }
}
