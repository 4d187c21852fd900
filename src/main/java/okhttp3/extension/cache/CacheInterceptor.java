/*
 * Caches successful responses on disk for requests that carry the okhttpCache header, and can
 * serve a stored copy when the network call fails. intercept forwards the request, saveCache
 * writes the response to CacheManager under the MD5 of the URL, and loadCache reads it back under
 * the same key, so CacheManager.init must have run first.
 */
package okhttp3.extension.cache;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Requests without this header, or with an empty value, pass through with no cache reads
        // or writes.
        String cacheKey = request.header(CacheHeaders.CACHE_KEY);
        if(TextUtils.isEmpty(cacheKey)){
            return chain.proceed(request);
        }

        Response response;
        try {
            switch (cacheKey){
                default:
                    response = chain.proceed(request);

                    if (response.isSuccessful()) {
                        CacheResponse cacheResponse = saveCache(request, response);

                        // The returned body is rebuilt from the cached bytes, so the caller sees
                        // exactly what was stored.
                        ResponseBody body = ResponseBody.create(response.body().contentType(), cacheResponse.data);
                        response = response.newBuilder().body(body).build();
                    }
                    break;
            }
        } catch (Throwable e) {
            // 头的值为 loadOnError 时, 出错读取缓存
            if ("loadOnError".equals(cacheKey)) {
                // The fallback runs only when the header value is exactly "loadOnError". If no
                // entry exists or reading it fails, the original network error is thrown rather
                // than the cache error.
                try {
                    response = loadCache(request);
                } catch (Throwable t) {
                    throw e;
                }
            } else {
                throw e;
            }
        }

        return response;
    }

    protected Response loadCache(Request request) throws Exception {
        String key = generateKey(request);
        CacheResponse cacheResponse = CacheManager.getInstance().getCache(key);
        // A missing entry becomes an exception, so the interceptor's fallback rethrows the
        // original failure.
        if(cacheResponse==null)
            throw new Exception("cache empty!");
        return CacheResponse.toResponseBuilder(cacheResponse).request(request).build();
    }

    protected CacheResponse saveCache(Request request, Response response) throws IOException {
        String key = generateKey(request);
        CacheResponse responseData = CacheResponse.fromResponse(response);
        CacheManager.getInstance().putCache(key, responseData);
        return responseData;
    }

    /**
     * 生成key规则(这里用MD5)
     */
    protected String generateKey(Request request) {
        // The key depends on the URL only, so requests to the same URL with another method or body
        // share one entry.
        String uri = request.url().toString();
        return encryptMD5(uri);
    }

    public static String encryptMD5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bs = md.digest(string.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bs.length << 1);
            for (byte b : bs) {
                // Values below 16 are padded, e.g. byte 0x0a gives "0a" rather than "a", so the 16
                // digest bytes always give 32 lowercase hex characters.
                if ((b & 0xff) < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }
}
