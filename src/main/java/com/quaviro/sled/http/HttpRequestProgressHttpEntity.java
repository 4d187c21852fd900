/*
 * Wraps an Apache HttpEntity so that writing it reports progress to a ProgressListener. writeTo
 * routes the output stream through CountingOutputStream, which forwards each write and then calls
 * listener.progress with that write's size and the length read once at construction.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.util.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class HttpRequestProgressHttpEntity extends HttpEntityWrapper {

    protected ProgressListener listener;

    protected long total;

    public HttpRequestProgressHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        // The listener is required up front, so the stream's writes never need a null check.
        if (listener == null) {
            throw new IllegalArgumentException("'listener' is null");
        }
        this.listener = listener;

        // Read once; an entity of unknown length reports a negative value, which is passed to the
        // listener unchanged.
        total = wrapped.getContentLength();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        wrappedEntity.writeTo(new CountingOutputStream(out));
    }

    private class CountingOutputStream extends FilterOutputStream {

        public CountingOutputStream(OutputStream out) {
            super(out);

        }

        /**
         * Overriding the array form writes the chunk in one call instead of FilterOutputStream's
         * byte-by-byte default, which would also report each byte a second time through
         * write(int).
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);

            // Reports the size of this chunk, not a running sum, so three writes of 4096 bytes
            // report 4096 each time and the listener must add them up.
            listener.progress(len, total);
        }

        @Override
        public void write(int b) throws IOException {
            super.write(b);

            listener.progress(1, total);
        }

    }

}
