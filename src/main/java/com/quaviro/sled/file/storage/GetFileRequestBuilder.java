/*
 * Builds GET requests for store/getFile, keeping query parameters in its own HttpUrl.Builder and
 * setting the URL only in build(). setQueryParameter replaces earlier values, so setFileId and
 * setSize may be called repeatedly and in any order.
 */
package com.quaviro.sled.file.storage;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.RequestContext;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetFileRequestBuilder extends Request.Builder {
    HttpUrl.Builder httpUrlBuilder;
    public GetFileRequestBuilder() {
        HttpUrl httpUrl = HttpUrl.parse(RequestContext.packUrl(ATCompileUtil.FILE_STORAGE_URL, "store/getFile"));
        httpUrlBuilder = httpUrl.newBuilder();
    }

    public void setFileId(String fileId) {
        httpUrlBuilder.setQueryParameter("fileId",fileId);
    }

    /**
     * Written width first: height 100, width 200 gives "200x100". When neither is positive the
     * parameter is removed, so the original file is requested.
     */
    public void setSize(int height, int width) {
        if(height>0||width>0)
            httpUrlBuilder.setQueryParameter("size",width+"x"+height);
        else
            httpUrlBuilder.removeAllQueryParameters("size");
    }

    @Override
    public Request build() {
        this.url(httpUrlBuilder.build());
        return super.build();
    }
}
