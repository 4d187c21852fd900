/*
 * Weex module for file actions on the "file" channel. selectFile and openFile run on the UI thread
 * and pass separate success and error callbacks. The other methods pass a single callback in the
 * success position. Methods that take a path put it into the params map under the "path" key.
 */
package com.quaviro.nativeplugin.plugins.mapping.weex.module;

import com.quaviro.weex.nativeplugin.mapping.ModuleMappingBase;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class FileModule extends ModuleMappingBase {

    /**
     * 选择文件
     */
    @JSMethod(uiThread = true)
    public void selectFile(JSCallback success, JSCallback error) throws Throwable {
        executeChannel("file", "selectFile", null, success, error);
    }

    /**
     * 使用系统默认方式开打某个文件，和selecFile配合使用。
     *
     * @param uriStr  这个选出来的文件的uri字符串
     * @param params  附加参数
     */
    @JSMethod(uiThread = true)
    public void openFile(String uriStr, Map<String, Object> params, JSCallback success, JSCallback error) throws Throwable {

        // A null params map is replaced with an empty one so "path" can always be added. A map
        // supplied by the caller is changed in place, and any existing "path" entry is overwritten
        // by uriStr.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("path", uriStr);
        executeChannel("file", "openFile", params, success, error);
    }

    @JSMethod
    public void getAppDirectroy(JSCallback callback) throws Throwable {
        executeChannel("file", "getAppDirectroy", null, callback, null);
    }

    @JSMethod
    public void exist(String path, JSCallback callback) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "exist", params, callback, null);
    }

    @JSMethod
    public void readBytes(String path, JSCallback callback) throws Throwable {
        Map<String, Object> params = new HashMap<>();
        params.put("path", path);
        executeChannel("file", "readBytes", params, callback, null);
    }

}
