// Stand-in for the legacy WeChat SDK's WXFileObject.
package com.tencent.mm.sdk.openapi;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public String filePath;

    @Override
    public String toString() {
        return "WXFileObject filePath=" + filePath;
    }
}
