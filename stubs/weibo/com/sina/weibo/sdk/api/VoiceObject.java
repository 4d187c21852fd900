// Stand-in for the Weibo SDK's VoiceObject.
package com.sina.weibo.sdk.api;

public class VoiceObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;

    @Override
    public String toString() {
        return super.toString() + " dataUrl=" + dataUrl;
    }
}
