package bingo.link.appcontainer.auth;

import com.quaviro.auth.AuthPlugin;
import com.quaviro.nativeplugin.channel.INativePluginChannel;

/**
 * The "auth" plugin of the app's light apps; its tokens come from {@link TokenManagerProvider}.
 */
public class LinkAuthPlugin extends AuthPlugin {

    public LinkAuthPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }
}
