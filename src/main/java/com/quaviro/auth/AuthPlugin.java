/*
 * Gives native plugin callers, under the "auth" code, a way to get and refresh an access token.
 * Each method asks an IAppAuth loaded through ServiceLoaderHelper for the token, stores it in the
 * shared GlobalEnvironment under "accessToken", and returns it through the callback.
 */
package com.quaviro.auth;

import com.quaviro.dagger.GlobalComponent;
import com.quaviro.nativeplugin.GlobalEnvironment;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.plugins.PluginHandlerAbstract;
import com.quaviro.utils.ServiceLoaderHelper;

import java.util.Map;

public class AuthPlugin extends PluginHandlerAbstract {

    public final static String PLUGIN_CODE = "auth";

    private GlobalEnvironment globalEnvironment;
    private IAppAuth appAuth;

    public AuthPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
        globalEnvironment = GlobalComponent.Holder.getInstance().getGlobalEnvironment();
        // Both collaborators are obtained once at construction and reused by every call on this
        // plugin.
        appAuth = ServiceLoaderHelper.load(IAppAuth.class);
    }

    @NativeMethod
    public void getAccessToken(final Map<String, Object> params, final ICallbackContext callbackContext) throws Throwable {
        String accessToken = appAuth.getAccessToken(nativePluginChannel);
        // The token is stored before the callback fires, so the environment already holds it when
        // the caller receives it.
        globalEnvironment.put("accessToken", accessToken);
        callbackContext.success(accessToken);
    }

    @NativeMethod
    public void refreshToken(final Map<String, Object> params, final ICallbackContext callbackContext) throws Throwable {
        String accessToken = appAuth.refreshToken(nativePluginChannel);
        // A refresh overwrites the earlier value under the same key.
        globalEnvironment.put("accessToken", accessToken);
        callbackContext.success(accessToken);
    }

}
