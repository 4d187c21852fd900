package com.quaviro.filetransfer;

import java.util.Map;

/**
 * How a page asks for a download: the file's name (else the server's), the folder (else the app's
 * download folder) and a sub-folder of it, the request's method and headers, and the timeout in
 * milliseconds.
 */
public class DownloadOptions {
    public String filename;
    public String saveDir;
    public String uniquePath;
    public String method;
    public Map<String, String> headers;
    public Long timeout;
}
