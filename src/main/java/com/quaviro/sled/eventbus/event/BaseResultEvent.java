package com.quaviro.sled.eventbus.event;

/**
 * An event posted to its subscribers that carries back their result or their error.
 */
public class BaseResultEvent<T> {
    protected T result;
    protected Throwable error;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Throwable getError() {
        return error;
    }

    public void setError(Throwable error) {
        this.error = error;
    }
}
