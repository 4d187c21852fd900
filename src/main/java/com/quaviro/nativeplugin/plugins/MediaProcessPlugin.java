/*
 * Exposes video compression and thumbnail generation. Each annotated method takes the "from" and
 * "to" paths from the request map and hands them to a same-named String overload. That overload
 * calls FileUtil.checkParentDir on the destination before MediaProcessor writes to it. Success is
 * reported only after the processor call returns.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.media.process.MediaProcessor;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.io.FileUtil;

import java.io.File;
import java.util.Map;

public class MediaProcessPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "mediaProcess";

    public MediaProcessPlugin(INativePluginChannel nativePluginChannel){
        super(nativePluginChannel);
    }

    @NativeMethod
    protected void smallVideoCompress(Map obj,ICallbackContext callbackContext){
        String from = (String)obj.get("from");
        String to = (String)obj.get("to");
        // Both overloads share one name, so PluginActionsCache resolves the action by validation:
        // only this annotated (Map, ICallbackContext) form is accepted.
        smallVideoCompress(from,to);
        callbackContext.success();
    }

    protected void smallVideoCompress(String from,String to){
        // The destination's parent directory is checked before the processor is asked to write the
        // output file.
        FileUtil.checkParentDir(new File(to));
        MediaProcessor.compress(from,to);
    }


    @NativeMethod
    protected void generateThumb(Map obj,ICallbackContext callbackContext){
        String from = (String)obj.get("from");
        String to = (String)obj.get("to");
        generateThumb(from,to);
        callbackContext.success();
    }

    protected void generateThumb(String from,String to){
        FileUtil.checkParentDir(new File(to));
        MediaProcessor.generateThumb(from,to);
    }

}
