/*
 * Plays and stops voice clips through the VoicePlayer instance obtained for the channel's context.
 * play completes its callback from the listener handed to playVoice, not when play returns. stop
 * reports success as soon as stopVoice returns.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.voice.VoicePlayer;

import java.util.Map;

public class PlayVoicePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "playVoice";

    public PlayVoicePlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }

    @NativeMethod
    public void play(Map<String,Object> obj,ICallbackContext callbackContext) throws Exception {
        String filePath = (String)obj.get("filePath");
        // success is called when the player invokes this listener; until then the caller's
        // callback stays open.
        VoicePlayer.getInstance(nativePluginChannel.getContext()).playVoice(filePath,(path)->{
            callbackContext.success();
        });
    }

    @NativeMethod
    public void stop(Map<String,Object> obj, ICallbackContext callbackContext) throws Exception {
        VoicePlayer.getInstance(nativePluginChannel.getContext()).stopVoice();
        callbackContext.success();
    }
}
