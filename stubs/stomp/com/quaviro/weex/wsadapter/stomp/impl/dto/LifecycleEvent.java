// Stand-in for StompProtocolAndroid's LifecycleEvent: the connection's state changes.
package com.quaviro.weex.wsadapter.stomp.impl.dto;

public class LifecycleEvent {
    public enum Type {OPENED, CLOSED, ERROR, FAILED_SERVER_HEARTBEAT}

    private final Type type;
    private final Exception exception;

    public LifecycleEvent(Type type, Exception exception) {
        this.type = type;
        this.exception = exception;
    }

    public Type getType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
