/*
 * Bridges general app actions from the page, such as toasts, loading dialogs, package and device
 * queries, installing or launching other apps, key-value storage and opening files, onto native
 * channel plugins. Each public method reads positional values from the JSONArray, packs them into
 * a parameter map keyed the way the target channel expects, and calls executeChannel with a plugin
 * code and method name. Most methods hand the Cordova callback through unchanged; only getInfo
 * reshapes the reply. The storage and openFile actions reject wrong argument counts before any
 * channel call.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;
import com.quaviro.json.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.api.CallbackContext;
import org.json.JSONArray;

public class ExtendAppPlugin extends PluginMappingBase {

    /**
     * Plugin codes of the channels used here; the "app" and "packageInfo" codes are written inline
     * at their calls.
     */
    private static final String DIALOG_PLUGIN_CODE = "dialog";
    private static final String TOAST_PLUGIN_CODE = "toast";
    private static final String DEVICE_PLUGIN_CODE = "device";
    private static final String FILE_PLUGIN_CODE = "file";
    private static final String STORAGE_PLUGIN_CODE = "storage";

    /**
     * 显示文字
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void hint(JSONArray args, CallbackContext callbackContext) throws Throwable {

        // args[0] is required; getString throws JSONException if it is missing.
        String content = args.getString(0);
        // The second argument is optional, with "bottom" given to JsonUtil.getString as the
        // fallback gravity.
        String gravity = JsonUtil.getString(args, 1, "bottom");
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", content);
        params.put("gravity", gravity);

        executeChannel(TOAST_PLUGIN_CODE, "show", params, callbackContext);
    }

    /**
     * 退出应用
     *
     * @param callbackContext
     */
    public void exit(JSONArray args, CallbackContext callbackContext) {
        executeChannel("app", "exit", null, callbackContext);
    }

    /**
     * 获取应用包的信息
     *
     * @param callbackContext
     */
    public void getInfo(JSONArray args, CallbackContext callbackContext) {
        executeChannel("packageInfo", "getPackageInfo", null, new CallbackMappingBase<Map<String, Object>, Object>(callbackContext
        ) {
            @Override
            public Object successMapping(Map<String, Object> map) {
                Map<String, Object> result = new HashMap<>();
                // The channel's packageName is renamed to id, versionCode and versionName keep
                // their keys, and any other keys from the channel are left out of the result.
                result.put("id", map.get("packageName"));
                result.put("versionCode", map.get("versionCode"));
                result.put("versionName", map.get("versionName"));
                return result;
            }
        });
    }

    /**
     * 得到APP本地存储器的信息
     *
     * @param callbackContext
     */
    public void getSize(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE, "getSize", null, callbackContext);
    }

    /**
     * 获取APP在本地的根目录
     *
     * @param callbackContext
     */
    public void getAppDirectoryEntry(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DEVICE_PLUGIN_CODE, "getAppDirectoryEntry", null, callbackContext);
    }

    /**
     * 进度窗启动
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void progressStart(JSONArray args, CallbackContext callbackContext) throws Throwable {

        Map<String, Object> maps = new HashMap<>();
        maps.put("title", args.getString(0));
        maps.put("message", args.getString(1));
        // The dialog is cancellable unless a third argument is present, and that argument must
        // then be a boolean; e.g. [title, msg] keeps true, while [title, msg, false] makes it
        // non-cancellable.
        boolean isCancelAble = true;
        if (args.length() > 2) {
            isCancelAble = args.getBoolean(2);
        }
        maps.put("isCancelAble", isCancelAble);
        executeChannel(DIALOG_PLUGIN_CODE, "showLoading", maps, callbackContext);
    }

    /**
     * 进度窗停止
     *
     * @param callbackContext
     */
    public void progressStop(JSONArray args, CallbackContext callbackContext) {
        executeChannel(DIALOG_PLUGIN_CODE, "hideLoading", null, callbackContext);
    }

    /**
     * 安装第三方APP
     * @param callbackContext
     * @throws Throwable
     */
    public void install(JSONArray args, CallbackContext callbackContext) throws Throwable {

        Map<String, Object> maps = new HashMap<>();
        // args[0] is forwarded as fileUrl without any checking.
        maps.put("fileUrl", args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE, "install", maps, callbackContext);
    }

    /**
     * 判断是否安装第三方APP
     * @param callbackContext
     * @throws Throwable
     */
    public void isExistApp(JSONArray args, CallbackContext callbackContext) throws Throwable {

        Map<String, Object> maps = new HashMap<>();
        maps.put("packageName", args.getString(0));
        executeChannel(DEVICE_PLUGIN_CODE, "isExistApp", maps, callbackContext);
    }

    /**
     * 运行第三方APP
     * @param callbackContext
     * @throws Throwable
     */
    public void runApp(JSONArray args, CallbackContext callbackContext) throws Throwable {

        Map<String, Object> maps = new HashMap<>();
        maps.put("packageName", args.getString(0));
        // args[1] must be a JSON object because getJSONObject throws otherwise, so runApp always
        // needs both arguments.
        maps.put("params", args.getJSONObject(1));
        executeChannel(DEVICE_PLUGIN_CODE, "runApp", maps, callbackContext);
    }

    //存储的key值
    public static final String STORAGE_KEY = "storage_key";
    //默认返回值
    public static final String STORAGE_DEFAULT_VALUE = "storage_default_value";
    //共享设置名称
    public static final String SHARED_PRE_NAME = "shared_pre_name";
    //存储的值
    public static final String STORAGE_VALUE = "storage_value";

    /**
     * 设置存储在本地的值
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void setVariable(JSONArray args, CallbackContext callbackContext) throws Throwable {

        // Exactly two arguments are required, key then value; any other count fails at once with
        // an empty error message and no channel call.
        if (args == null || args.length() != 2) {
            callbackContext.error("");
            return;
        }
        Map<String, Object> maps = new HashMap<>();
        // The caller's key string becomes the map key and the raw value keeps its JSON type,
        // unlike getVariable, which wraps the key under STORAGE_KEY.
        maps.put(args.getString(0), args.get(1));
        executeChannel(STORAGE_PLUGIN_CODE, "setVariable", maps, callbackContext);
    }

    /**
     * 获取存储在本地的值
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void getVariable(JSONArray args, CallbackContext callbackContext) throws Throwable {

        // Exactly one argument, the key, is accepted; any other count fails at once with an empty
        // error message.
        if (args == null || args.length() != 1) {
            callbackContext.error("");
            return;
        }
        Map<String, Object> maps = new HashMap<>();
        // The key is sent as the value of the STORAGE_KEY entry rather than as a map key of its
        // own.
        maps.put(STORAGE_KEY, args.get(0));
        executeChannel(STORAGE_PLUGIN_CODE, "getVariable", maps, callbackContext);
    }

    /**
     * 打开文件(文件类型：文档或图片)
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void openFile(JSONArray args, CallbackContext callbackContext) throws Throwable {

        // Only a missing path is rejected; extra arguments are ignored.
        if (args == null || args.length() < 1) {
            callbackContext.error("");
            return;
        }

        String path = args.getString(0);
        Map<String, Object> maps = new HashMap<>();
        maps.put("path", path);
        executeChannel(FILE_PLUGIN_CODE, "openFile", maps, callbackContext);
    }

    /**
     * 获取sim信息
     *
     * @param callbackContext
     * @throws Throwable
     */
    public void getSimInfo(JSONArray args, CallbackContext callbackContext) throws Throwable {
        executeChannel(DEVICE_PLUGIN_CODE, "getSimInfo", null, callbackContext);
    }
}
