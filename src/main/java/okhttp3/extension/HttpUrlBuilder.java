/*
 * Offers a chainable front over OkHttp's HttpUrl.Builder. The constructor parses a full URL, and
 * each setter forwards to the wrapped builder and returns this wrapper, so calls chain until build
 * produces the HttpUrl. Every method except addQueryParameter passes its arguments through
 * unchanged. addQueryParameter instead percent-encodes the value with URLEncoder before adding it
 * as an already-encoded parameter.
 */
package okhttp3.extension;

import java.net.URLEncoder;

import okhttp3.HttpUrl;

public class HttpUrlBuilder {
    HttpUrl.Builder urlBuilder;

    /**
     * url must be an http or https URL that HttpUrl.parse accepts. Otherwise parse returns null,
     * and newBuilder throws NullPointerException.
     */
    public HttpUrlBuilder(String url) {
        urlBuilder = HttpUrl.parse(url).newBuilder();
    }

    public HttpUrlBuilder scheme(String scheme) {
        urlBuilder.scheme(scheme);
        return this;
    }

    public HttpUrlBuilder username(String username) {
        urlBuilder.username(username);
        return this;
    }

    public HttpUrlBuilder encodedUsername(String encodedUsername) {
        urlBuilder.encodedUsername(encodedUsername);
        return this;
    }

    public HttpUrlBuilder password(String password) {
        urlBuilder.password(password);
        return this;
    }

    public HttpUrlBuilder encodedPassword(String encodedPassword) {
        urlBuilder.encodedPassword(encodedPassword);
        return this;
    }

    public HttpUrlBuilder host(String host) {
        urlBuilder.host(host);
        return this;
    }

    /**
     * OkHttp rejects ports outside 1 to 65535 with IllegalArgumentException.
     */
    public HttpUrlBuilder port(int port) {
        urlBuilder.port(port);
        return this;
    }

    public HttpUrlBuilder addPathSegment(String pathSegment) {
        urlBuilder.addPathSegment(pathSegment);
        return this;
    }

    /**
     * Splits the argument on '/' and appends each part as its own segment, encoding each one.
     */
    public HttpUrlBuilder addPathSegments(String pathSegments) {
        urlBuilder.addPathSegments(pathSegments);
        return this;
    }

    public HttpUrlBuilder addEncodedPathSegment(String encodedPathSegment) {
        urlBuilder.addEncodedPathSegment(encodedPathSegment);
        return this;
    }

    public HttpUrlBuilder addEncodedPathSegments(String encodedPathSegments) {
        urlBuilder.addEncodedPathSegments(encodedPathSegments);
        return this;
    }

    /**
     * index counts existing path segments from zero; an index outside them throws from the wrapped
     * builder.
     */
    public HttpUrlBuilder setPathSegment(int index, String pathSegment) {
        urlBuilder.setPathSegment(index, pathSegment);
        return this;
    }

    public HttpUrlBuilder setEncodedPathSegment(int index, String encodedPathSegment) {
        urlBuilder.setEncodedPathSegment(index, encodedPathSegment);
        return this;
    }

    public HttpUrlBuilder removePathSegment(int index) {
        urlBuilder.removePathSegment(index);
        return this;
    }

    public HttpUrlBuilder encodedPath(String encodedPath) {
        urlBuilder.encodedPath(encodedPath);
        return this;
    }

    public HttpUrlBuilder query(String query) {
        urlBuilder.query(query);
        return this;
    }

    public HttpUrlBuilder encodedQuery(String encodedQuery) {
        urlBuilder.encodedQuery(encodedQuery);
        return this;
    }

    public HttpUrlBuilder addQueryParameter(String name, String value) {
        // The value is form-encoded with the platform default charset, turning "a b&c" into
        // "a+b%26c". The name goes in as already encoded, so it must not need escaping.
        urlBuilder.addEncodedQueryParameter(name, URLEncoder.encode(value));
        return this;
    }

    public HttpUrlBuilder addEncodedQueryParameter(String encodedName, String encodedValue) {
        urlBuilder.addEncodedQueryParameter(encodedName, encodedValue);
        return this;
    }

    public HttpUrlBuilder setQueryParameter(String name, String value) {
        // Replaces every parameter with this name. Here OkHttp encodes both name and value itself,
        // unlike addQueryParameter.
        urlBuilder.setQueryParameter(name, value);
        return this;
    }

    public HttpUrlBuilder setEncodedQueryParameter(String encodedName, String encodedValue) {
        urlBuilder.setEncodedQueryParameter(encodedName, encodedValue);
        return this;
    }

    public HttpUrlBuilder removeAllQueryParameters(String name) {
        urlBuilder.removeAllQueryParameters(name);
        return this;
    }

    public HttpUrlBuilder removeAllEncodedQueryParameters(String encodedName) {
        urlBuilder.removeAllEncodedQueryParameters(encodedName);
        return this;
    }

    public HttpUrlBuilder fragment(String fragment) {
        urlBuilder.fragment(fragment);
        return this;
    }

    public HttpUrlBuilder encodedFragment(String encodedFragment) {
        urlBuilder.encodedFragment(encodedFragment);
        return this;
    }

    public HttpUrl build() {
        // Can be called more than once; each call builds an HttpUrl from the builder's current
        // state.
        return urlBuilder.build();
    }
}
