/*
 * Builds Retrofit service proxies on top of the shared OkHttp client and runs their calls either
 * blocking or enqueued, logging each request and response. getRetrofit fills a Builder, which
 * derives a client from Okhttp.getInstance().getOkHttpClient() when a timeout or interceptor list
 * applies, stores the new Retrofit in the static mRetrofit and creates the proxy. syncCall and
 * syncHttpCall execute a Call on the current thread, log a summary, hand the body to the static
 * ResultInterceptor if one is set, and return either the bare body or a RetrofitDataWrapper
 * carrying HTTP status data for non-200 responses. asyncCall enqueues the call and only logs the
 * readable bytes.
 */
package com.quaviro.sled.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static final String TAG = "RetrofitUtil";
    /**
     * Hook that receives the body of each synchronous call before that call returns, including
     * null bodies.
     */
    public static interface ResultInterceptor {
        public void onResult(Object result);
    }
    /**
     * Replaced by every Builder.build, so it holds only the most recently built Retrofit.
     */
    private static Retrofit mRetrofit = null;
    /**
     * Read by both synchronous paths; null means no hook runs.
     */
    private static ResultInterceptor mInterceptor;
    /**
     * The timeout is in seconds and is applied to connect, read and write; zero or less keeps the
     * shared client's timeouts, and a null host yields null instead of a service.
     */
    public static <T> T getRetrofit(String host, Class<T> cls, long timeout) {
        Builder<T> builder = new Builder<T>();
        builder.host = host;
        builder.timeout = timeout;
        return builder.build(cls);
    }
    public static <T> T getRetrofit(String host, Class<T> cls) {
        Builder<T> builder = new Builder<T>();
        builder.host = host;
        return builder.build(cls);
    }
    /**
     * T is an unchecked cast of response.body(), and the result is null both for an IOException
     * and for a non-2xx response, where Retrofit leaves the body null.
     */
    public static <T> T syncCall(Call call) {
        SyncCall sync = new SyncCall();
        return sync.call(call);
    }
    public static void asyncCall(Call call) {
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Object body = response.body();
                InputStream is;
                // A raw ResponseBody is streamed directly, otherwise the error body is used, and a
                // converted body falls back to its String.valueOf text, so a null body logs as
                // "null".
                if (body instanceof ResponseBody) {
                    is = ((ResponseBody) body).byteStream();
                } else if (response.errorBody() != null) {
                    is = response.errorBody().byteStream();
                } else {
                    is = new ByteArrayInputStream(String.valueOf(body).getBytes());
                }
                byte[] buffer;
                try {
                    while (is.available() > 0) {
                        // Each pass sizes the buffer to the bytes currently available and logs
                        // them as text in the platform charset.
                        buffer = new byte[is.available()];
                        is.read(buffer);
                        Log.i(TAG, "#asyncCall buf = " + new String(buffer));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

    /**
     * Replaces any earlier hook; passing null turns the hook off.
     */
    public static void setResultInterceptor(ResultInterceptor inter) {
        mInterceptor = inter;
    }

    /**
     * @return httpStatus != 200 时为errorBody
     */
    public static <T> RetrofitDataWrapper<T> syncHttpCall(Call call) {
        // Returns null when execution throws IOException, so callers must check for null before
        // reading the wrapper.
        SyncHttpCall sync = new SyncHttpCall();
        return sync.call(call);
    }

    private static class SyncHttpCall {

        /**
         * @return httpStatus != 200 时为errorBody
         */
        public <T> RetrofitDataWrapper<T> call(Call call) {
            try {
                // execute blocks the current thread until the response arrives or fails.
                Response response = call.execute();
                HttpUrl url;
                int code = response.code();
                Log.d("Response", response.toString());
                StringBuilder sb = new StringBuilder("#syncCall\n");
                Request request = call.request();
                url = request.url();
                sb.append(url.toString()).append("\n");
                sb.append("method=").append(request.method()).append("\n");
                sb.append("httpstatus code=").append(code).append("\n");
                Set<String> params = url.queryParameterNames();
                if (params != null) {
                    for (String param : params) {
                        sb.append("param.key=").append(param).append(" and value = ")
                                .append(url.queryParameter(param)).append("\n");
                    }
                }
                Set<String> headerNames = request.headers().names();
                if (headerNames != null) {
                    for (String name : headerNames) {
                        sb.append("header.key=").append(name).append(" and value = ")
                                .append(url.queryParameter(name)).append("\n");
                    }
                }
                RequestBody rb = request.body();
                Log.i(TAG, "$SyncHttpCall#call rb = " + rb);
                if (rb instanceof FormBody) {
                    FormBody form = (FormBody) rb;
                    // The loop runs from the last index down to 1, so a form of three fields logs
                    // indices 2 then 1.
                    for (int i = form.size() - 1; i > 0; --i) {
                        String fieldName = form.encodedName(i);
                        fieldName = URLDecoder.decode(fieldName);
                        String fieldValue = form.encodedValue(i);
                        fieldValue = URLDecoder.decode(fieldValue);
                        sb.append("request.name = ").append(fieldName).append(" and value = ").append(fieldValue).append("\n");
                    }
                }

                // The error body can only be read once, keep its text for the wrapper
                String errorBodyText = null;
                if (response.errorBody() != null) {
                    errorBodyText = response.errorBody().string();
                    sb.append("errorBody=").append(errorBodyText).append("\n");
                }
                T body = (T) response.body();
                // Gson serialises the converted body back to JSON only for the log line.
                sb.append("body=").append(body == null ? null : new Gson().toJson(body)).append("\n");
                // For a non-2xx response Retrofit leaves the body null, so the hook then receives
                // null.
                if (mInterceptor != null) {
                    mInterceptor.onResult(body);
                }
                Log.i(TAG, sb.toString());
                HttpDataWrapper httpDataWrapper = null;
                // Any code other than 200 gets an HttpDataWrapper, including 201 or 204; for 200
                // the wrapper's http part stays null.
                if (code != HttpURLConnection.HTTP_OK) {
                    httpDataWrapper = new HttpDataWrapper();
                    // 将http status 放入HttpDataWrapper
                    httpDataWrapper.setStatus(code);
                    
                    ResponseBody erb = response.errorBody();
                    if(erb!=null){
                    	// Uses the text saved above because the error stream was already consumed
                    	// while logging.
                    	httpDataWrapper.setErrorBody(errorBodyText);
                    }
                    httpDataWrapper.setUrl(url.encodedPath());
                }
                RetrofitDataWrapper<T> dataWrapper = new RetrofitDataWrapper<T>();
                dataWrapper.setData(body);
                dataWrapper.setHttp(httpDataWrapper);
                return dataWrapper;
            } catch (IOException e) {
                e.printStackTrace();
                // On IOException only the URL and message are logged and the method falls through
                // to return null, with no wrapper.
                String url = call.request().url().toString();
                Log.i(TAG, "#SyncHttpCall IOException url = " + url + " and e.msg = " + e.getMessage());
            }
            return null;
        }

    }

    /**
     * Same logging as SyncHttpCall, but only the body is returned, so the caller cannot see the
     * status or error body.
     */
    private static class SyncCall {
        public <T> T call(Call call) {
            try {
                Response response = call.execute();
                HttpUrl url;
                int code = response.code();
                Log.d("Response", response.toString());
                StringBuilder sb = new StringBuilder("#syncCall\n");
                Request request = call.request();
                url = request.url();
                sb.append(url.toString()).append("\n");
                sb.append("method=").append(request.method()).append("\n");
                sb.append("httpstatus code=").append(code).append("\n");
                Set<String> params = url.queryParameterNames();
                if (params != null) {
                    for (String param : params) {
                        sb.append("param.key=").append(param).append(" and value = ")
                                .append(url.queryParameter(param)).append("\n");
                    }
                }
                Set<String> headerNames = request.headers().names();
                if (headerNames != null) {
                    for (String name : headerNames) {
                        sb.append("header.key=").append(name).append(" and value = ")
                                .append(url.queryParameter(name)).append("\n");
                    }
                }
                RequestBody rb = request.body();
                Log.i(TAG, "$SyncHttpCall#call rb = " + rb);
                if (rb instanceof FormBody) {
                    FormBody form = (FormBody) rb;
                    for (int i = form.size() - 1; i > 0; --i) {
                        String fieldName = form.encodedName(i);
                        fieldName = URLDecoder.decode(fieldName);
                        String fieldValue = form.encodedValue(i);
                        fieldValue = URLDecoder.decode(fieldValue);
                        sb.append("request.name = ").append(fieldName).append(" and value = ").append(fieldValue).append("\n");
                    }
                }

                if (response.errorBody() != null) {
                    // The error body is read here only for the log, which consumes its stream.
                    sb.append("errorBody=").append(response.errorBody().string()).append("\n");
                }
                T body = (T) response.body();
                sb.append("body=").append(body == null ? null : new Gson().toJson(body)).append("\n");
                if (mInterceptor != null) {
                    mInterceptor.onResult(body);
                }
                Log.i(TAG, sb.toString());
                return body;
            } catch (IOException e) {
                e.printStackTrace();
                System.err.println("$RetrofitUtil#SyncCall url:" + call.request().url().toString());
            }
            return null;
        }
    }

    public final static class Builder<T> {
        String host;
        /**
         * Zero means build keeps the shared client's timeouts.
         */
        long timeout = 0;
        private List<Interceptor> interceptors;
        /**
         * Starts as the shared client and is replaced by build whenever a derived client is made.
         */
        private okhttp3.OkHttpClient client = Okhttp.getInstance().getOkHttpClient();;
        public Builder() {
            // OkHttp exposes its interceptors as an unmodifiable list, so the copy is what lets
            // addInterceptors append.
            interceptors = new ArrayList<Interceptor>(client.interceptors());
        }
        public Builder(String host) {
            super();
            this.host = host;
            interceptors = new ArrayList<Interceptor>(client.interceptors());
        }

        public Builder(String host, long timeout) {
            super();
            this.host = host;
            this.timeout = timeout;
            interceptors = new ArrayList<Interceptor>(client.interceptors());
        }
        /**
         * Passing null makes build skip the interceptor rebuild; with a timeout of zero the shared
         * client is then reused as is.
         */
        public void setInterceptors(List<Interceptor> interceptors) {
            this.interceptors = interceptors;
        }
        public void addInterceptors(List<Interceptor> interceptors) {
            if(this.interceptors == null) {
                // When no list is held yet, the caller's list is adopted by reference, so later
                // additions also change that list.
                this.interceptors = interceptors;
            } else if(interceptors != null) {
                this.interceptors.addAll(interceptors);
            }
        }

        public T build(Class<T> cls) {
            if (host == null) {
                return null;
            }
            // Because every constructor fills interceptors, this branch runs on every build unless
            // setInterceptors(null) was called and the timeout is zero or less.
            if (timeout > 0 || interceptors != null) {
                // newBuilder starts from the shared client's settings, including its interceptors.
                OkHttpClient.Builder builder = client.newBuilder();
                if(timeout > 0) {
                    builder.connectTimeout(timeout, TimeUnit.SECONDS).
                            readTimeout(timeout, TimeUnit.SECONDS).
                            writeTimeout(timeout, TimeUnit.SECONDS);
                }
                if(interceptors != null) {
                    if(builder.interceptors() != null) {
                        // The builder already holds the shared client's interceptors, and the
                        // local list starts as a copy of them, so clearing first keeps each from
                        // being added twice.
                        builder.interceptors().clear();
                    }
                    for(Interceptor interceptor: interceptors) {
                        builder.addInterceptor(interceptor);
                    }
                }
                // A second build on the same Builder starts from this derived client rather than
                // the shared one.
                client = builder.build();
            }
            // Retrofit asks converter factories in registration order, so StringConverterFactory
            // gets first chance at each type and Gson handles what it declines; baseUrl rejects a
            // host whose path does not end in "/".
            mRetrofit = new Retrofit.Builder().baseUrl(host)
                    .client(client)
                    .addConverterFactory(StringConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            return mRetrofit.create(cls);
        }
    }
}
