// Stand-in for AndroidSnooper's SnooperInterceptor: records each call (method, URL, status,
// time) for AndroidSnooper. proceedGzip unpacks a gzip-encoded response body.
package com.torvotec.snooper.okhttp;

import com.torvotec.snooper.AndroidSnooper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

public class SnooperInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        try {
            Response response = chain.proceed(request);
            AndroidSnooper.record(request.method() + " " + request.url() + " -> " + response.code() + " (" + (System.currentTimeMillis() - start) + " ms)");
            return response;
        } catch (IOException e) {
            AndroidSnooper.record(request.method() + " " + request.url() + " -> " + e);
            throw e;
        }
    }

    public static Response proceedGzip(Response response) {
        ResponseBody body = response.body();
        if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) return response;
        String type = response.header("Content-Type");
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(type == null ? null : MediaType.parse(type), -1L, Okio.buffer(new GzipSource(body.source()))))
                .build();
    }
}
