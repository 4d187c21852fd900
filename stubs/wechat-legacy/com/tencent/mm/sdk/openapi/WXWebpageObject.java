// Stand-in for the legacy WeChat SDK's WXWebpageObject.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public String toString() {
        return "WXWebpageObject webpageUrl=" + webpageUrl;
    }
}
