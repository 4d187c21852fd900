// Stand-in for StompProtocolAndroid's Stomp: creates a STOMP client over an OkHttp WebSocket.
package com.quaviro.weex.wsadapter.stomp.impl;

public class Stomp {
    public enum ConnectionProvider {OKHTTP}

    public static StompClient over(ConnectionProvider provider, String uri) {
        return new StompClient(uri);
    }
}
