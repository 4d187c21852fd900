package bingo.link.appcontainer.auth;

import com.quaviro.auth.IAppAuth;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.httpclient.HttpRequestClient;
import com.quaviro.sled.util.SharedPrefManager;

/**
 * The signed-in user's access token for light apps: the one the app holds, refreshed on request.
 * The last token handed out is kept until logout clears it.
 */
public class TokenManagerProvider implements IAppAuth {

    protected static volatile String lastToken;

    @Override
    public String getAccessToken(INativePluginChannel nativePluginChannel) {
        lastToken = SharedPrefManager.getInstance(BaseApplication.Instance).getAccessToken().token;
        return lastToken;
    }

    @Override
    public String refreshToken(INativePluginChannel nativePluginChannel) throws Throwable {
        if (!HttpRequestClient.updateToken()) {
            throw new IllegalStateException("refresh token failed");
        }
        return getAccessToken(nativePluginChannel);
    }

    public static String getLastToken() {
        return lastToken;
    }

    public static void clear() {
        lastToken = null;
    }
}
