// Stand-in for Weex's InitConfig (com.taobao.weex): the adapters the renderer would use for images, http and web sockets.
package com.taobao.weex;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {
    private final IWXImgLoaderAdapter imgAdapter;
    private final IWXHttpAdapter httpAdapter;
    private final IDrawableLoader drawableLoader;
    private final IWebSocketAdapterFactory webSocketAdapterFactory;

    private InitConfig(Builder b) {
        imgAdapter = b.imgAdapter;
        httpAdapter = b.httpAdapter;
        drawableLoader = b.drawableLoader;
        webSocketAdapterFactory = b.webSocketAdapterFactory;
    }

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;
        private IWXHttpAdapter httpAdapter;
        private IDrawableLoader drawableLoader;
        private IWebSocketAdapterFactory webSocketAdapterFactory;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader drawableLoader) {
            this.drawableLoader = drawableLoader;
            return this;
        }

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            this.webSocketAdapterFactory = factory;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
