package com.quaviro.filetransfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * A response's body that reports the bytes read so far to the listener, for the URL it came from.
 */
public class ProgressResponseBody extends ResponseBody {
    protected final String url;
    protected final ResponseBody body;
    protected final ProgressListener listener;
    protected BufferedSource source;

    public ProgressResponseBody(String url, Response response, ProgressListener listener) {
        this.url = url;
        this.body = response.body();
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long n = super.read(sink, byteCount);
                    if (n != -1)
                        read += n;
                    if (listener != null)
                        listener.onProcess(url, read, contentLength());
                    return n;
                }
            });
        }
        return source;
    }
}
