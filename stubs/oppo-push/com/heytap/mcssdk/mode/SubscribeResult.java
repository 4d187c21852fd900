// Stand-in for the OPPO push SDK's SubscribeResult.
package com.heytap.mcssdk.mode;

public class SubscribeResult {
    public String content;

    @Override
    public String toString() {
        return String.valueOf(content);
    }
}
