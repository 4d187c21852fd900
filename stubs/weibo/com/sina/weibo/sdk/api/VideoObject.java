// Stand-in for the Weibo SDK's VideoObject.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;

    @Override
    public String toString() {
        return super.toString() + " dataUrl=" + dataUrl;
    }
}
