// Stand-in for StompProtocolAndroid's StompClient: STOMP 1.2 over an OkHttp WebSocket. connect()
// opens the socket and sends CONNECT with the heart-beats; CONNECTED opens the session
// (lifecycle OPENED) and (re)sends the topic subscriptions; MESSAGE frames go to the matching
// topic; the client sends a heart-beat every client interval and reports a silent server after
// three server intervals.
package com.quaviro.weex.wsadapter.stomp.impl;

import com.quaviro.weex.wsadapter.stomp.impl.dto.LifecycleEvent;
import com.quaviro.weex.wsadapter.stomp.impl.dto.StompHeader;
import com.quaviro.weex.wsadapter.stomp.impl.dto.StompMessage;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class StompClient {
    private final String uri;
    private final PublishSubject<LifecycleEvent> lifecycle = PublishSubject.create();
    private final PublishSubject<StompMessage> messages = PublishSubject.create();
    private final Map<String, Map<String, String>> subscriptions = new ConcurrentHashMap<>();
    private int clientHeartbeat, serverHeartbeat;
    private volatile WebSocket socket;
    private volatile boolean connected;
    private volatile long lastReceived;
    private Disposable heartbeat;

    StompClient(String uri) {
        this.uri = uri;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Observable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public void connect(List<StompHeader> headers) {
        Map<String, String> connect = new LinkedHashMap<>();
        connect.put("accept-version", "1.2,1.1");
        connect.put("heart-beat", clientHeartbeat + "," + serverHeartbeat);
        if (headers != null) for (StompHeader h : headers) connect.put(h.getKey(), h.getValue());
        OkHttpClient client = new OkHttpClient.Builder().build();
        socket = client.newWebSocket(new Request.Builder().url(uri).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                lastReceived = System.currentTimeMillis();
                webSocket.send(new StompMessage("CONNECT", connect, null).compile());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                lastReceived = System.currentTimeMillis();
                StompMessage frame = StompMessage.parse(text);
                if (frame == null) return;
                if ("CONNECTED".equals(frame.getCommand())) {
                    connected = true;
                    startHeartbeat();
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
                    for (Map.Entry<String, Map<String, String>> s : subscriptions.entrySet()) send("SUBSCRIBE", s.getValue(), null);
                } else if ("MESSAGE".equals(frame.getCommand())) {
                    messages.onNext(frame);
                } else if ("ERROR".equals(frame.getCommand())) {
                    lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new IOException(frame.findHeader("message"))));
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                closed();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new IOException(t)));
                closed();
            }
        });
    }

    private void startHeartbeat() {
        long period = clientHeartbeat > 0 ? clientHeartbeat : serverHeartbeat;
        if (period <= 0) return;
        heartbeat = Observable.interval(period, period, TimeUnit.MILLISECONDS).subscribe(tick -> {
            WebSocket ws = socket;
            if (ws == null) return;
            if (clientHeartbeat > 0) ws.send("\n");
            if (serverHeartbeat > 0 && System.currentTimeMillis() - lastReceived > 3L * serverHeartbeat) {
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.FAILED_SERVER_HEARTBEAT, null));
            }
        });
    }

    private void closed() {
        boolean wasOpen = socket != null;
        connected = false;
        socket = null;
        if (heartbeat != null) heartbeat.dispose();
        if (wasOpen) lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
    }

    private boolean send(String command, Map<String, String> headers, String body) {
        WebSocket ws = socket;
        return ws != null && connected && ws.send(new StompMessage(command, headers, body).compile());
    }

    public Observable<StompMessage> topic(String destination, List<StompHeader> headers) {
        return Observable.defer(() -> {
            String id = UUID.randomUUID().toString();
            Map<String, String> subscribe = new LinkedHashMap<>();
            subscribe.put("id", id);
            subscribe.put("destination", destination);
            if (headers != null) for (StompHeader h : headers) subscribe.put(h.getKey(), h.getValue());
            subscriptions.put(id, subscribe);
            send("SUBSCRIBE", subscribe, null);
            return messages.filter(m -> id.equals(m.findHeader("subscription"))
                    || (m.findHeader("subscription") == null && destination.equals(m.findHeader("destination"))))
                    .doOnDispose(() -> {
                        subscriptions.remove(id);
                        Map<String, String> unsubscribe = new LinkedHashMap<>();
                        unsubscribe.put("id", id);
                        send("UNSUBSCRIBE", unsubscribe, null);
                    });
        });
    }

    public Completable send(String destination, String payload) {
        return Completable.fromAction(() -> {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            if (!send("SEND", headers, payload)) throw new IOException("STOMP not connected");
        });
    }

    public void disconnect() {
        WebSocket ws = socket;
        if (ws == null) return;
        send("DISCONNECT", new LinkedHashMap<>(), null);
        ws.close(1000, null);
        closed();
    }
}
