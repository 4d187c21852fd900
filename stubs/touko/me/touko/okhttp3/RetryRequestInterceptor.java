// Stand-in for the touko okhttp3 retry library's RetryRequestInterceptor: a request that the
// config marks for retry and that fails on the network is kept in the config's Storage and sent
// again through the config's client on retryTrigger() (and on init), at most maxRetryTimes times
// (< 0: no limit), no sooner than minRetryDuration ms after the last try, for life ms (< 0: no
// limit). A retry that gets any response is done.
package me.touko.okhttp3;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.touko.core.storage.Storage;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class RetryRequestInterceptor implements Interceptor {
    private static final RetryRequestInterceptor INSTANCE = new RetryRequestInterceptor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private volatile RetryConfig config;
    private volatile Storage storage;

    public abstract static class RetryConfig {
        protected abstract OkHttpClient okHttpClient();

        protected abstract Storage storage(Context context);

        public abstract boolean isRetryRequest(Request request);

        public abstract int maxRetryTimes();

        public abstract long life();

        public abstract long minRetryDuration();
    }

    /** A stored request. */
    static class Entry {
        String method, url, contentType, body;
        List<String> headers = new ArrayList<>();
        long created, lastTry;
        int retries;
    }

    /** Marks a replayed request, so that its failure is not stored a second time. */
    private static final class Replay {
    }

    public static RetryRequestInterceptor getInstance() {
        return INSTANCE;
    }

    public void init(Context context, RetryConfig config) {
        this.config = config;
        this.storage = config.storage(context);
        retryTrigger();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RetryConfig c = config;
        if (c == null || request.tag(Replay.class) != null || !c.isRetryRequest(request)) {
            return chain.proceed(request);
        }
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            store(request);
            throw e;
        }
    }

    private void store(Request request) throws IOException {
        Storage s = storage;
        if (s == null) return;
        Entry entry = new Entry();
        entry.method = request.method();
        entry.url = request.url().toString();
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            entry.headers.add(headers.name(i));
            entry.headers.add(headers.value(i));
        }
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            entry.body = Base64.encodeToString(buffer.readByteArray(), Base64.NO_WRAP);
            MediaType type = body.contentType();
            entry.contentType = type == null ? null : type.toString();
        }
        entry.created = entry.lastTry = System.currentTimeMillis();
        s.put(UUID.randomUUID().toString(), gson.toJson(entry));
    }

    /** Sends the stored requests that are due, one after another on a background thread. */
    public void retryTrigger() {
        executor.execute(() -> {
            RetryConfig c = config;
            Storage s = storage;
            if (c == null || s == null) return;
            for (String key : s.keys()) {
                Entry entry = gson.fromJson(s.get(key), Entry.class);
                long now = System.currentTimeMillis();
                if (entry == null || (c.life() >= 0 && now - entry.created > c.life())
                        || (c.maxRetryTimes() >= 0 && entry.retries >= c.maxRetryTimes())) {
                    s.remove(key);
                    continue;
                }
                if (now - entry.lastTry < c.minRetryDuration()) continue;
                try (Response ignored = c.okHttpClient().newCall(toRequest(entry)).execute()) {
                    s.remove(key);
                } catch (IOException e) {
                    entry.retries++;
                    entry.lastTry = System.currentTimeMillis();
                    s.put(key, gson.toJson(entry));
                }
            }
        });
    }

    private static Request toRequest(Entry entry) {
        Request.Builder builder = new Request.Builder().url(entry.url).tag(Replay.class, new Replay());
        for (int i = 0; i + 1 < entry.headers.size(); i += 2) builder.addHeader(entry.headers.get(i), entry.headers.get(i + 1));
        RequestBody body = entry.body == null ? null : RequestBody.create(
                entry.contentType == null ? null : MediaType.parse(entry.contentType), Base64.decode(entry.body, Base64.NO_WRAP));
        return builder.method(entry.method, body).build();
    }
}
