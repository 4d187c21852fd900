/*
 * Performs the HTTP request described by the method, contentType, url and params parameters, and
 * returns the response body to an ICallback given as extra. The request runs on the RxJava io
 * scheduler through the shared OkHttp client. Both success and error are delivered on the Android
 * main thread, so invoke returns before the result arrives.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.text.TextUtils;

import bingo.lightapp.ICallback;

import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpActionInvoker extends BaseActionInvoker {

    public HttpActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Exception {
        String tempMethod = params.getProperty("method");
        final String contentType = params.getProperty("contentType");
        final String url = params.getProperty("url");
        String tempParams = params.getProperty("params");
        // An empty or missing method defaults to GET, and missing params become an empty body
        // string.
        if (TextUtils.isEmpty(tempMethod))
            tempMethod = "GET";
        tempParams = tempParams == null ? "" : tempParams;
        final String method = tempMethod;
        final String paramString = tempParams;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    Request.Builder reqBuilder = new Request.Builder().url(url);
                    // The method is compared case-insensitively, so "get" is also treated as GET
                    // and sends no body. Any other verb sends paramString with the given
                    // contentType.
                    if ("GET".equals(method.toUpperCase())) {

                    }
                    else {
                        RequestBody body = RequestBody.create(MediaType.parse(contentType), paramString);
                        reqBuilder.method(method,body);
                    }
                    Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(reqBuilder.build()).execute();
                    String respString = response.body().string();
                    // A status outside 200-299 is raised as a CustomException with the body as its
                    // message, so it reaches the error consumer rather than success.
                    if(response.isSuccessful())
                        emitter.onNext(respString);
                    else
                        throw new CustomException(respString);
                    emitter.onComplete();
                } catch (Throwable e) {
                    emitter.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Without an ICallback extra, the response is dropped.
                        if(extra instanceof ICallback)
                            ((ICallback) extra).success(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        if(extra instanceof ICallback)
                            ((ICallback) extra).error(e);
                    }
                });
    }
}
