// Stand-in for Weex's web-socket adapter factory type (com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory): what the app hands to InitConfig. The renderer that would call it is not part of this host, so it has no members.
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {
}
