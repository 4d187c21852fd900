// Stand-in for the Weibo SDK's SendMessageToWeiboRequest.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;

    @Override
    public String toString() {
        return "transaction=" + transaction + " " + message;
    }
}
