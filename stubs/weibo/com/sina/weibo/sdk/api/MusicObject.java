// Stand-in for the Weibo SDK's MusicObject.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;

    @Override
    public String toString() {
        return super.toString() + " dataUrl=" + dataUrl;
    }
}
