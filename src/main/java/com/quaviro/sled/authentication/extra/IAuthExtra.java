/*
 * Contract for one pluggable login method: the screen to show, the token request, and the SSO
 * login that supplies identity.
 */
package com.quaviro.sled.authentication.extra;

import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.httpclient.LoginContext;

public interface IAuthExtra {
    Class<?> getLoginActivityClass();
    boolean login(LoginContext loginContext) throws HttpRequestClient.AuthException;
    Object processLogin(LoginContext loginContext) throws Throwable;
}
