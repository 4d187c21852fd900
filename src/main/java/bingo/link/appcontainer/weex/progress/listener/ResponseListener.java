/*
 * Callback that reports download progress as bytes read against the total length.
 */
package bingo.link.appcontainer.weex.progress.listener;

public interface ResponseListener {
    void onResponse(long totalRead, long contentLength, boolean done);
}
