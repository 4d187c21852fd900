package com.quaviro.filetransfer;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file as a request body that reports each chunk it writes to the listener, for the URL it goes
 * to.
 */
public class ProgressRequestBody extends RequestBody {
    protected final String url;
    protected final File file;
    protected final MediaType contentType;
    protected final ProgressListener listener;

    public ProgressRequestBody(String url, File file, String contentType, ProgressListener listener) {
        this.url = url;
        this.file = file;
        this.contentType = MediaType.parse(contentType);
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength(), written = 0, read;
        try (Source source = Okio.source(file)) {
            while ((read = source.read(sink.buffer(), 8192)) != -1) {
                written += read;
                sink.flush();
                if (listener != null)
                    listener.onProcess(url, written, total);
            }
        }
    }
}
