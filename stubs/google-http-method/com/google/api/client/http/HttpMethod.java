// Stand-in for google-http-client's HttpMethod enum (dropped after 1.13; the build serves 1.15, whose
// requests take the method's name): the HTTP methods the OAuth2 client library's template names.
package com.google.api.client.http;

public enum HttpMethod {
    CONNECT, DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT, TRACE
}
