// Stand-in for the Weibo SDK's Oauth2AccessToken: the token of an authorisation result bundle.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private final String token;

    private Oauth2AccessToken(String token) {
        this.token = token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        return new Oauth2AccessToken(bundle == null ? "" : bundle.getString("access_token", ""));
    }

    public String getToken() {
        return token;
    }
}
