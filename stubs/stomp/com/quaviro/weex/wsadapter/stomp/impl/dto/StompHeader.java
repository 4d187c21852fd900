// Stand-in for StompProtocolAndroid's StompHeader.
package com.quaviro.weex.wsadapter.stomp.impl.dto;

public class StompHeader {
    private final String key;
    private final String value;

    public StompHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
