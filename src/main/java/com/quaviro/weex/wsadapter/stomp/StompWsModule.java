/*
 * Exposes a STOMP-over-WebSocket client to Weex JS. newClient builds the client over OkHttp along
 * with a new event listener, and onopen, onclose and onerror store JS callbacks on that listener.
 * connect subscribes to lifecycle events and then connects with headers and heartbeats, subscribe
 * forwards topic payloads, and send publishes one message. newClient must come first, and
 * callbacks registered before it are lost, because it replaces the listener. Topic and lifecycle
 * subscriptions are collected in compositeDisposable, which close, destroy and a CLOSED event
 * dispose.
 */
package com.quaviro.weex.wsadapter.stomp;

import android.util.Log;

import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.Util;
import com.quaviro.weex.wsadapter.stomp.impl.Stomp;
import com.quaviro.weex.wsadapter.stomp.impl.StompClient;
import com.quaviro.weex.wsadapter.stomp.impl.dto.StompHeader;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXLogUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StompWsModule extends WXSDKEngine.DestroyableModule {
    protected StompClient stompClient;
    private CompositeDisposable compositeDisposable;
    private boolean connectCalled;
    private WebSocketEventListener eventListener;

    @JSMethod(uiThread = false)
    public void newClient(String uri) {
        this.eventListener = new WebSocketEventListener();
        this.stompClient = Stomp.over(Stomp.ConnectionProvider.OKHTTP, uri);
    }

    @JSMethod(uiThread = false)
    public void connect(Map paramsOptions) {
        // As in subscribe, send and close, connect only reports an error when newClient has not
        // run or close has cleared the client.
        if (reportErrorIfNoNewClient()) {
            return;
        }
        // 30000 is the fallback passed to getMapValue when the options lack the heartbeat keys.
        int clientHeartbeatTime = 30000;
        int serverHeartbeatTime = 30000;

        List<StompHeader> headers = formatHeaders((Map<String, Object>) Util.getMapValue(paramsOptions, "headers", null));

        clientHeartbeatTime = Util.getInteger(Util.getMapValue(paramsOptions, "clientHeartbeatTime", clientHeartbeatTime));
        serverHeartbeatTime = Util.getInteger(Util.getMapValue(paramsOptions, "serverHeartbeatTime", serverHeartbeatTime));

        // Disposes the subscriptions of any earlier connect before the lifecycle stream is
        // subscribed again. Without this, each connect would add another listener. Topics
        // subscribed before the first connect are kept.
        if (connectCalled || compositeDisposable == null || compositeDisposable.isDisposed()) {
            // E.g. subscribe and then a first connect: connectCalled is false and the composite is
            // live, so the topic survives. A second connect finds connectCalled true and disposes
            // that topic along with the earlier lifecycle listener.
            resetSubscriptions();
        }
        connectCalled = true;

        Disposable dispLifecycle = stompClient.lifecycle()
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            eventListener.onOpen();
                            break;
                        case ERROR:
                            // JS receives only a fixed message, and the exception's stack trace
                            // goes to the log output.
                            lifecycleEvent.getException().printStackTrace();
                            eventListener.onError("Stomp connection error");
                            break;
                        case CLOSED:
                            eventListener.onClose();
                            // This also disposes this lifecycle subscription and every topic, so
                            // after a close JS must call connect and subscribe again.
                            resetSubscriptions();
                            break;
                        case FAILED_SERVER_HEARTBEAT:
                            eventListener.onError("Stomp failed server heartbeat");
                            break;
                    }
                });

        // subscribe and send use compositeDisposable, which is created through
        // resetSubscriptions, or by subscribe itself when called before the first connect.
        compositeDisposable.add(dispLifecycle);

        stompClient.withClientHeartbeat(clientHeartbeatTime).withServerHeartbeat(serverHeartbeatTime);
        stompClient.connect(headers);
    }

    @JSMethod(uiThread = false)
    public void subscribe(Map paramsOptions, JSCallback success, JSCallback error) {
        if (reportErrorIfNoNewClient()) {
            return;
        }
        String path = (String) Util.getMapValue(paramsOptions, "path", null);
        List<StompHeader> headers = formatHeaders((Map<String, Object>) Util.getMapValue(paramsOptions, "headers", null));

        // path is null when the options lack it. Both callbacks are kept alive, so success runs
        // for every message, not only the first.
        Disposable dispTopic = stompClient.topic(path, headers)
                .subscribe(topicMessage -> {
                    LogPrint.debug("Received " + topicMessage.getPayload());
                    success.invokeAndKeepAlive(topicMessage.getPayload());
                }, throwable -> error.invokeAndKeepAlive("Error on subscribe topic：" + Log.getStackTraceString(throwable)));

        // Lets topics be subscribed before the first connect, which then keeps them.
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(dispTopic);
    }

    @JSMethod(uiThread = false)
    public void send(Map paramsOptions, JSCallback success, JSCallback error) {
        if (reportErrorIfNoNewClient()) {
            return;
        }
        String path = (String) Util.getMapValue(paramsOptions, "path", null);
        String data = (String) Util.getMapValue(paramsOptions, "data", null);

        // The send subscription is never stored in the composite. success receives null once the
        // message has been sent.
        stompClient.send(path, data)
                .subscribe(() -> success.invoke(null), throwable -> error.invoke("Error send STOMP echo：" + Log.getStackTraceString(throwable)));
    }

    @JSMethod(uiThread = false)
    public void close() {
        if (reportErrorIfNoNewClient()) {
            return;
        }
        // Clearing the client makes later calls report the missing newClient until newClient is
        // called again.
        destroyClient();
    }


    @JSMethod(uiThread = false)
    public void onopen(JSCallback success){
        if(eventListener != null)
            eventListener.onOpen = success;
    }

    @JSMethod(uiThread = false)
    public void onclose(JSCallback success){
        if(eventListener != null)
            eventListener.onClose = success;
    }

    @JSMethod(uiThread = false)
    public void onerror(JSCallback success){
        if(eventListener != null)
            eventListener.onError = success;
    }

    private void resetSubscriptions() {
        // A disposed CompositeDisposable disposes anything added to it at once, so a fresh
        // composite replaces it.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        compositeDisposable = new CompositeDisposable();
    }

    protected void destroyClient() {
        // The composite is disposed but kept, so the next connect sees isDisposed and replaces it.
        if (stompClient != null) {
            stompClient.disconnect();
            stompClient = null;
        }
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void destroy() {
        // Same teardown as close, without the error report when no client exists.
        destroyClient();
    }

    /**
     * Returns null for a null map. Each value is cast to String, so a header value that is not a
     * string throws ClassCastException.
     */
    protected List<StompHeader> formatHeaders(Map<String, Object> headers) {
        if (headers == null) return null;
        List<StompHeader> stompHeaders = new ArrayList<>();
        for (Map.Entry<String, Object> entry : headers.entrySet()) {
            stompHeaders.add(new StompHeader(entry.getKey(), (String) entry.getValue()));
        }
        return stompHeaders;
    }

    /**
     * When there is no client, notifies the JS error callback if one is registered, logs, and
     * returns true so the caller stops.
     */
    private boolean reportErrorIfNoNewClient() {
        if (stompClient == null) {
            if (eventListener != null) {
                eventListener.onError("No call newClient");
            }
            WXLogUtils.e("StompWsModule", "No call newClient");
            return true;
        }
        return false;
    }

    /**
     * Open and close use invoke, which Weex releases after one call. Errors use
     * invokeAndKeepAlive, so repeated errors reach JS. Open and close send an empty map, and
     * errors send the message under data.
     */
    private class WebSocketEventListener {
        private JSCallback onOpen;
        private JSCallback onMessage;
        private JSCallback onClose;
        private JSCallback onError;

        public void onOpen() {
            if (onOpen != null) {
                onOpen.invoke(new HashMap<>(0));
            }
        }

        public void onMessage(String data) {
            if (onMessage != null) {
                Map<String, String> msg = new HashMap<>(1);
                msg.put("data", data);
                onMessage.invokeAndKeepAlive(msg);
            }
        }

        public void onClose() {
            if (onClose != null) {
                onClose.invoke(new HashMap<String, String>(0));
            }
        }

        public void onError(String msg) {
            if (onError != null) {
                Map<String, String> info = new HashMap<>(1);
                info.put("data", msg);
                onError.invokeAndKeepAlive(info);
            }
        }
    }
}
