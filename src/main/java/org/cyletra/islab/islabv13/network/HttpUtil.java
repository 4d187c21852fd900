package org.cyletra.islab.islabv13.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.cyletra.islab.islabv13.constants.Constants;

/**
 * POSTs the SDK's requests to the key server. The SDK names the server by a fixed address
 * (Constants.KEYSERVER_ADDRESS); the address actually used is the setting {@link #KEY_SERVER_PROPERTY}
 * (a system property, e.g. {@code http://127.0.0.1:8080/islab}). Without it, requests to the key
 * server fail and nothing is sent.
 */
public class HttpUtil {
    public static final String KEY_SERVER_PROPERTY = "islab.keyserver";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    /** The URL to call, with the key server's address replaced by the configured one; null when none is set. */
    static String resolve(String url) {
        if (!url.startsWith(Constants.KEYSERVER_ADDRESS)) {
            return url;
        }
        String address = System.getProperty(KEY_SERVER_PROPERTY);
        if (address == null || address.isEmpty()) {
            return null;
        }
        return address.replaceAll("/+$", "") + url.substring(Constants.KEYSERVER_ADDRESS.length());
    }

    public static void sendHttpRequest(String url, RequestBody body, Callback callback) {
        String target = resolve(url);
        if (target == null) {
            callback.onFailure(null, new IOException("key server address not set (" + KEY_SERVER_PROPERTY + ")"));
            return;
        }
        client.newCall(new Request.Builder().url(target).post(body).build()).enqueue(callback);
    }

    /** Sends the request and waits; the answer's body, or null when it fails or is not 2xx. */
    public static String sendHttpRequestSync(String url, RequestBody body) {
        String target = resolve(url);
        if (target == null) {
            return null;
        }
        Call call = client.newCall(new Request.Builder().url(target).post(body).build());
        try (Response response = call.execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
