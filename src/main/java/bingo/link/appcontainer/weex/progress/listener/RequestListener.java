/*
 * Callback that reports upload progress as bytes read against the total length.
 */
package bingo.link.appcontainer.weex.progress.listener;

public interface RequestListener {
    void onRequest(long totalRead, long contentLength, boolean done);
}
