package com.quaviro.nativeplugin.plugins;

import android.util.Base64;

import com.quaviro.camera.CameraControl;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.io.FileUtil;

import java.util.Map;

/**
 * The camera of light apps (plugin "camera"): photos, videos, sounds and picked pictures through
 * CameraControl, which reads the params and answers {status, code, message, filePaths}; imgToBase64
 * answers the Base64 of the picture file at "sourcePath".
 */
public class CameraPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "camera";

    public CameraPlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void captureImage(Map<String, Object> params, ICallbackContext callbackContext) {
        control(params, callbackContext, true).captureImage();
    }

    @NativeMethod(uiThread = true)
    public void selectImage(Map<String, Object> params, ICallbackContext callbackContext) {
        control(params, callbackContext, true).selectImage();
    }

    @NativeMethod(uiThread = true)
    public void cropImage(Map<String, Object> params, ICallbackContext callbackContext) {
        control(params, callbackContext, false).cropImage();
    }

    @NativeMethod(uiThread = true)
    public void captureVideo(Map<String, Object> params, ICallbackContext callbackContext) {
        control(params, callbackContext, true).captureVideo();
    }

    @NativeMethod(uiThread = true)
    public void captureAudio(Map<String, Object> params, ICallbackContext callbackContext) {
        control(params, callbackContext, true).captureAudio();
    }

    @NativeMethod
    public void compressImage(Map<String, Object> params, ICallbackContext callbackContext) {
        new CameraControl(getActivity(), params, callbackContext).compressImage();
    }

    @NativeMethod
    public void imgToBase64(Map<String, Object> params, ICallbackContext callbackContext) {
        byte[] bytes = FileUtil.File2byte(String.valueOf(params.get("sourcePath")));
        if (bytes == null) callbackContext.error("no picture at " + params.get("sourcePath"));
        else callbackContext.success(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    /**
     * The camera engine of one call, which gets the result of the screen it opens (when started opens
     * one) and of each crop it opens, the crop a shot or a pick goes on to included.
     */
    CameraControl control(Map<String, Object> params, ICallbackContext callbackContext, boolean started) {
        CameraControl control = new CameraControl(getActivity(), params, callbackContext) {
            @Override
            public void cropImage() {
                addActivityResultIntercept(this::onActivityResult);
                super.cropImage();
            }
        };
        if (started) addActivityResultIntercept(control::onActivityResult);
        return control;
    }
}
