/*
 * Holds one received HTTP response: status, headers, charset, content type and length, cache flag,
 * request URL and the OkHttp ResponseBody. addHeader and the setters keep Content-Type and
 * Content-Length in step between the header map and their fields. Body bytes are read through
 * getData, which can wrap the stream to report progress. getResponseText reads the body as text
 * once and caches it.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.io.InputStreamUtil;
import com.quaviro.sled.io.InputStreamWrapper;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.ProgressListener;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseContext {
    protected InputStream data;

    protected String responseText;

    protected int statusCode;

    protected String charset;

    protected String contentType;

    /**
     * -1 marks an unknown length; addHeader parses Content-Length only while this is still -1.
     */
    protected long contentLength = -1;

    protected JSONObject headers = new JSONObject();

    protected String requestUrl;

    protected ProgressListener progressListener;

    protected boolean isCache = false;

    protected ResponseBody responseBody;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Mirrors RequestContext.setContentType: an existing Content-Type header is not replaced, and
     * the charset is derived from the type only while it is empty.
     */
    public void setContentType(String contentType) throws JSONException {
        this.contentType = contentType;
        if (!headers.has("Content-Type"))
            addHeader("Content-Type", contentType);
        if(TextUtils.isEmpty(charset)){
            setCharset(HttpUtil.getcharsetFromContenttype(contentType));
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) throws JSONException {
        this.contentLength = contentLength;
        if (!headers.has("Content-Length"))
            addHeader("Content-Length", String.valueOf(contentLength));
    }

    public JSONObject getHeaders() {
        return headers;
    }


    public void setResponseBody(ResponseBody responseBody){
        this.responseBody = responseBody;
    }

    public InputStream getData() throws IllegalStateException, IOException {
        InputStream is = responseBody.byteStream();
        if (progressListener != null){
            long total = contentLength;
            String contentRange = JsonUtil.getString(getHeaders(), "Content-Range");
            if(!TextUtils.isEmpty(contentRange)){
                int slashIndex = contentRange.indexOf("/");
                if(slashIndex != -1){
                    try {
                        total = Long.parseLong(contentRange.substring(slashIndex + 1));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            if (total > 0) {
                final long finalTotal = total;
                is = new InputStreamWrapper(is) {

                    @Override
                    public int read() throws IOException {
                        int readCount = super.read();
                        // The single-byte read counts one byte, or -1 at end.
                        progressListener.progress(readCount == -1 ? -1 : 1, finalTotal);
                        return readCount;
                    }

                    @Override
                    public int read(byte[] buffer) throws IOException {
                        int readCount = super.read(buffer);
                        // Passes -1 through at end of stream, as the single-byte read does.
                        progressListener.progress(readCount, finalTotal);
                        return readCount;
                    }

                    @Override
                    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                        int readCount = super.read(buffer, byteOffset, byteCount);
                        progressListener.progress(readCount, finalTotal);
                        return readCount;
                    }
                };
            }
        }
        return is;
    }

    /**
     * Stores the header, filling contentType from the first Content-Type and contentLength from
     * the first numeric Content-Length. A non-numeric length is logged and ignored, leaving -1.
     */
    public void addHeader(String name, String value) throws JSONException {
        headers.put(name, value);
        if (name.equals("Content-Type") && TextUtils.isEmpty(contentType))
            setContentType(value);
        if (name.equals("Content-Length") && contentLength == -1) {
            try {
                setContentLength(Long.parseLong(value));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the body once with the stored charset and caches the text, so later calls return the
     * same string. If setResponseText was called first, the body is never read here.
     */
    public String getResponseText() throws IOException {
        if(responseText == null) {
            responseText = InputStreamUtil.readToEnd(getData(), charset);
        }
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Counts any 2xx and 304 Not Modified as success; every other 3xx code counts as failure.
     */
    public boolean isSuccess(){
        return (statusCode >= 200 && statusCode < 300) || statusCode == 304;
    }

}
