package com.quaviro.sled.httpclient;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookies of the HTTP client, kept in {@link CMOkHttpClientFactory#cookieManager} (emptied on
 * logout) and copied to the WebView's cookie manager, so that web pages share the session.
 */
public class WebViewCookieJar implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        URI uri = url.uri();
        for (Cookie cookie : cookies) {
            for (HttpCookie httpCookie : HttpCookie.parse("Set-Cookie: " + cookie.toString())) {
                CMOkHttpClientFactory.cookieManager.getCookieStore().add(uri, httpCookie);
            }
            try {
                android.webkit.CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        for (HttpCookie httpCookie : CMOkHttpClientFactory.cookieManager.getCookieStore().get(url.uri())) {
            Cookie cookie = Cookie.parse(url, httpCookie.toString());
            if (cookie != null) {
                result.add(cookie);
            }
        }
        return result;
    }
}
