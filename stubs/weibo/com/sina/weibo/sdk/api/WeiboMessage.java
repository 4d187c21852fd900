// Stand-in for the Weibo SDK's WeiboMessage.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;

    @Override
    public String toString() {
        return String.valueOf(mediaObject);
    }
}
