/*
 * Authority fragment and the token and user query paths of the login-info provider.
 */
package com.quaviro.sled.contentprovider;

public class LoginInfoContract {
    public static final String AUTHORITY = ".loginInfoProvider";
    public static final String QUERY_PATH_TOKEN = "token";
    public static final String QUERY_PATH_USER = "user";
}
