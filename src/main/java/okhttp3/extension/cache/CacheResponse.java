package okhttp3.extension.cache;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** A response as the cache keeps it (serialized): status, headers and the body's bytes. */
public class CacheResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public String protocol;
    public String contentType;
    /** Header names and values, alternating. */
    public ArrayList<String> headers = new ArrayList<>();
    public byte[] data;

    /** Reads the response's body to its end; the response's body can't be read again. */
    public static CacheResponse fromResponse(Response response) throws IOException {
        CacheResponse cache = new CacheResponse();
        cache.code = response.code();
        cache.message = response.message();
        cache.protocol = response.protocol().toString();
        Headers headers = response.headers();
        for (int i = 0; i < headers.size(); i++) {
            cache.headers.add(headers.name(i));
            cache.headers.add(headers.value(i));
        }
        ResponseBody body = response.body();
        if (body != null) {
            MediaType type = body.contentType();
            cache.contentType = type == null ? null : type.toString();
            cache.data = body.bytes();
        } else {
            cache.data = new byte[0];
        }
        return cache;
    }

    /** A response builder with the kept status, headers and body; the caller sets the request. */
    public static Response.Builder toResponseBuilder(CacheResponse cache) throws IOException {
        Headers.Builder headers = new Headers.Builder();
        for (int i = 0; i + 1 < cache.headers.size(); i += 2)
            headers.add(cache.headers.get(i), cache.headers.get(i + 1));
        return new Response.Builder()
                .code(cache.code)
                .message(cache.message == null ? "" : cache.message)
                .protocol(Protocol.get(cache.protocol))
                .headers(headers.build())
                .body(ResponseBody.create(cache.contentType == null ? null : MediaType.parse(cache.contentType), cache.data));
    }
}
