/*
 * Weex module whose JS methods are all declared with uiThread = false, so Weex does not run them
 * on the UI thread. Each method passes its params and callbacks unchanged to executeChannel on the
 * "camera" channel, under a method name identical to its own.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.Map;

public class CameraModule extends ModuleMappingBase {

    /**
     * Like the next five methods, this passes its one callback in the success position with null
     * for error.
     */
    @JSMethod(uiThread = false)
    public void captureImage(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "captureImage", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void selectImage(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "selectImage", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void cropImage(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "cropImage", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void compressImage(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "compressImage", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void captureVideo(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "captureVideo", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void captureAudio(Map<String, Object> params, JSCallback callback) throws Throwable {
        executeChannel("camera", "captureAudio", params, callback, null);
    }

    @JSMethod(uiThread = false)
    public void imgToBase64(Map<String, Object> params, JSCallback success, JSCallback error) throws Throwable {
        // The only method here with a separate error callback; both callbacks are passed through.
        executeChannel("camera", "imgToBase64", params, success, error);
    }
}
