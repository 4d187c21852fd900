package com.quaviro.weex.wsadapter.raw;

import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

/**
 * The web socket adapter factory the Weex engine is configured with.
 */
public class DefaultWebSocketAdapterFactory implements IWebSocketAdapterFactory {
}
