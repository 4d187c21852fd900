/*
 * Plugs into the SSO client's HttpUtils hook by handing each URI to
 * HttpRequest.createSchemeRegistry; its exceptions reach the caller.
 */
package com.quaviro.sled;

import bingo.sso.client.android.utils.HttpUtils;

import com.quaviro.sled.http.HttpRequest;

import org.apache.http.conn.scheme.SchemeRegistry;

public class DefaultCreateSchemeRegistryFunction implements HttpUtils.CreateSchemeRegistryFunction {
	public SchemeRegistry create(String uri) throws Exception {
	    return HttpRequest.createSchemeRegistry(uri);
    }
}
