/*
 * Exposes face recognition to Weex JavaScript through three methods. Each one posts to the UI
 * thread, calls the face-verify API obtained from ModuleApiManager, and maps its three outcomes to
 * the JS callbacks: success, failure with a code and message, and cancel. securityAuth and
 * faceDistinguish share doFaceVerify and differ in the multi-face flag and in how success data is
 * returned. getFaceData makes the same call directly with no options. Error results are turned
 * into a map by getResuleObject, and the host activity comes from getActivity.
 */
package bingo.weex.module;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.ConvertUtil;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceVerifyModule extends WXModule {

    /**
     * @param paramsObj 参数可以为空
     * @param success   成功之后调用
     * @param error     失败这个调用，error可以为空
     */
    @JSMethod(uiThread = false)
    public void securityAuth(Map<String, Object> paramsObj, final JSCallback success, @Nullable final JSCallback error) {
        doFaceVerify(paramsObj, success, error, false, null);
    }

    /**
     * @param paramsObj 参数可以为空
     * @param success   成功后调用,回参为人脸数据的JSONArray字符串
     * @param error     失败这个调用，error可以为空
     */
    @JSMethod(uiThread = false)
    public void faceDistinguish(Map<String, Object> paramsObj, final JSCallback success, @Nullable final JSCallback error) {
        // Passes isMulti = true, plus an action that turns the API's success JSON into the string
        // handed to the JS callback.
        doFaceVerify(paramsObj, success, error, true, new Method.Action1<JSONObject>() {
            @Override
            public void invoke(JSONObject jsonObject) {
                String result = null;
                try {
                    // The result is the text under "face_data", parsed as a JSON array and
                    // serialized again. If that key is absent or its text does not parse as an
                    // array, the exception is printed and success is not called.
                    if (jsonObject != null && jsonObject.has("face_data"))
                        result = jsonObject.optString("face_data");
                    JSONArray jsonArray = new JSONArray(result);
                    success.invoke(jsonArray.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void doFaceVerify(final Map<String, Object> paramsObj,
                              final JSCallback success,
                              @Nullable final JSCallback error,
                              final boolean isMulti,
                              final Method.Action1<JSONObject> successAction) {
        // The JS methods are declared with uiThread = false, so the face-data request is posted
        // here to the UI thread of the current activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject();
                    // The only option sent is the multi-face flag. If the put fails, an empty
                    // object is sent rather than aborting the call.
                    jsonObject.put("is_multi_face_verify", isMulti);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ModuleApiManager.getFaceVerifyApi().getFaceData(getActivity(), IFaceVerifyApi.UseFor.Security, jsonObject, new Method.Action2<Activity, JSONObject>() {
                    @Override
                    public void invoke(Activity activity, JSONObject jsonObject) {
                        // With no custom action, as in securityAuth, the JS side just receives
                        // null as its success signal.
                        if (successAction == null) {
                            success.invoke(null);
                        } else {
                            successAction.invoke(jsonObject);
                        }
                    }
                }, new Method.Action2<Integer, String>() {
                    @Override
                    public void invoke(final Integer code, final String msg) {
                        if (error != null) {
                            // Both failure and cancellation go to the optional error callback as a
                            // map holding the message and code. When error is null, these outcomes
                            // produce no callback.
                            error.invoke(getResuleObject(msg, code, new JSONObject()));
                        }
                    }
                }, new Method.Action() {
                    @Override
                    public void invoke() {
                        if (error != null) {
                            // Cancel is reported as code 1 with the localized "canceled" text.
                            error.invoke(getResuleObject(UITools.getLocaleTextResource(R.string.canceled), 1, new JSONObject()));
                        }
                    }
                });
            }
        });
    }

    @JSMethod(uiThread = false)
    public void getFaceData(Map<String, Object> paramsObj,
                            final JSCallback success,
                            @Nullable final JSCallback error) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as doFaceVerify but with null options, so no multi-face flag is sent
                // and success always yields null.
                ModuleApiManager.getFaceVerifyApi().getFaceData(getActivity(), IFaceVerifyApi.UseFor.Security, null, new Method.Action2<Activity, JSONObject>() {
                    @Override
                    public void invoke(Activity activity, JSONObject jsonObject) {
                        success.invoke(null);
                    }
                }, new Method.Action2<Integer, String>() {
                    @Override
                    public void invoke(final Integer code, final String msg) {
                        if (error != null) {
                            error.invoke(getResuleObject(msg, code, new JSONObject()));
                        }
                    }
                }, new Method.Action() {
                    @Override
                    public void invoke() {
                        if (error != null) {
                            error.invoke(getResuleObject(UITools.getLocaleTextResource(R.string.canceled), 1, new JSONObject()));
                        }
                    }
                });
            }
        });

    }

    /**
     * Builds a JSON object with the message and code and converts it to a Map for the callback. If
     * building or converting throws, null is returned and passed on to the callback.
     */
    private Map<String, Object> getResuleObject(final String msg, final int code, final JSONObject data) {
        try {
            JSONObject reusltObject = new JSONObject();
            reusltObject.put("msg:", msg);
            reusltObject.put("code", code);
            return ConvertUtil.jsonObjectToMap(reusltObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    private Activity getActivity() {
        Activity act = null;
        // Prefers the Weex instance's own context when it is an Activity, and otherwise falls back
        // to the application's current activity.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            act = (Activity) mWXSDKInstance.getContext();
        } else {
            act = BaseApplication.currentActivity;
        }
        return act;
    }

}
