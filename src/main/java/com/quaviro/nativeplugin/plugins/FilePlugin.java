package com.quaviro.nativeplugin.plugins;

import android.app.Activity;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * The files of light apps (plugin "file"): selectFile hands back the path of the file the user picks in the app's
 * chooser, openFile opens a file with the phone's viewer, getAppDirectroy (so spelt by its callers) answers the
 * app's folder, exist whether a file is there and readBytes its bytes.
 */
public class FilePlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "file";

    public FilePlugin(INativePluginChannel nativePluginChannel) {
        super(nativePluginChannel);
    }

    @NativeMethod(uiThread = true)
    public void selectFile(Map<String, Object> params, ICallbackContext callbackContext) {
        addActivityResultIntercept((requestCode, resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) callbackContext.success(data.getStringExtra("path"));
            else callbackContext.error("cancel");
        });
        ModuleApiManager.getDiskApi().goLocalChoice(getActivity(), getActivity(), 0, 0);
    }

    @NativeMethod(uiThread = true)
    public void openFile(Map<String, Object> params, ICallbackContext callbackContext) {
        FileUtil.openFile(getActivity(), (String) params.get("path"));
        callbackContext.success();
    }

    @NativeMethod
    public void getAppDirectroy(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(DirectoryUtil.getAppDirectory());
    }

    @NativeMethod
    public void exist(Map<String, Object> params, ICallbackContext callbackContext) {
        callbackContext.success(new File((String) params.get("path")).exists());
    }

    @NativeMethod
    public void readBytes(Map<String, Object> params, ICallbackContext callbackContext) throws IOException {
        callbackContext.success(Files.readAllBytes(new File((String) params.get("path")).toPath()));
    }
}
