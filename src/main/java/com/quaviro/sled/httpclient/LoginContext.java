package com.quaviro.sled.httpclient;

import bingo.sso.client.android.Credentials;

import com.quaviro.sled.atcompile.ATCompileUtil;

/**
 * What one login attempt carries to the SSO call or to a custom login (CustomLoginEvent): the
 * credentials, whether the user or the app started it, and the kind of authentication.
 */
public class LoginContext {
    protected String username;
    protected String password;
    protected Credentials.LoginMode loginMode;
    protected ATCompileUtil.AuthType authType;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Credentials.LoginMode getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(Credentials.LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public ATCompileUtil.AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(ATCompileUtil.AuthType authType) {
        this.authType = authType;
    }
}
