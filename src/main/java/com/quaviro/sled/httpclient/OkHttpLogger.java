/*
 * Logs a request's URL at debug level from two static hook methods; every argument other than the
 * request is accepted but ignored.
 */
package com.quaviro.sled.httpclient;

import com.quaviro.utils.LogPrint;

import okhttp3.Request;

public class OkHttpLogger {
    public static void hookHttpEngineInit(
            Object client,
            Request request,
            boolean bufferRequestBody,
            boolean callerWritesRequestBody,
            boolean forWebSocket,
            Object streamAllocation,
            Object requestBodyOut,
            Object priorResponse){
        LogPrint.debug(request.url());
    }

    public static void hookRealCallInit(Object client, Request originalRequest, boolean forWebSocket){
        LogPrint.debug(originalRequest.url());
    }

}
