package com.quaviro.auth;

import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * The host's sign-in, as the "auth" plugin hands it to pages. The host names its implementation in
 * META-INF/services.
 */
public interface IAppAuth {
    String getAccessToken(INativePluginChannel nativePluginChannel) throws Throwable;

    String refreshToken(INativePluginChannel nativePluginChannel) throws Throwable;
}
