package com.quaviro.filetransfer;

import java.util.Map;

/**
 * How a page asks for an upload: the method (POST sends a multipart form, PUT the bytes), the
 * headers and the timeout in milliseconds.
 */
public class UploadOptions {
    public String method;
    public Map<String, String> headers;
    public Long timeout;
}
