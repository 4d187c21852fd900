// Stand-in for the Weibo SDK's TextObject.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    public String toString() {
        return "TextObject text=" + text;
    }
}
