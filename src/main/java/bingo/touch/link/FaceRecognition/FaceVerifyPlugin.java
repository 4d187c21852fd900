/*
 * Exposes face verification to the web page as a Cordova plugin, and reflection in execute turns
 * each action name into a call to the method of the same name. securityAuth and faceDistinguish
 * both go through doFaceVerify, which differ only in the multi-face flag and in what success sends
 * back. doFaceVerify asks the face-verify module for face data on the UI thread and maps its
 * success, error and cancel actions onto the callback. Error results use getResuleObject, and a
 * cancel always reports code 1.
 */
package bingo.touch.link.FaceRecognition;

import android.app.Activity;
import android.widget.Toast;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.reflect.Reflector;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;

import java.lang.reflect.InvocationTargetException;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceVerifyPlugin extends CordovaPlugin{

	/**
	 * Holds the context of the most recent execute call; each call replaces it.
	 */
	protected CallbackContext callbackContext;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;

		Activity activity = cordova.getActivity();
		try {
			// The action name is used as a method taking (JSONArray, CallbackContext); an
			// exception from inside it shows a toast and is passed to the callback as an error.
			Reflector.tryGet(this, action + "({0},{1})", new Object[] { args, callbackContext }, new Class<?>[] { JSONArray.class, CallbackContext.class });
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Toast.makeText(activity, e.getTargetException().getMessage(), Toast.LENGTH_SHORT).show();
			callbackContext.error(wrapException(e.getTargetException()));
		} catch (Exception e) {
			e.printStackTrace();
			callbackContext.error(wrapException(e));
		}
		// Returns true whether the dispatch succeeded or threw, so failures reach the page only
		// through callbackContext.error.
		return true;
	}

	/**
	 * 安全认证
	 *
	 * @param args
	 * @param callbackContext
	 * @throws Exception
	 */
	protected void securityAuth(JSONArray args, final CallbackContext callbackContext) throws Exception {
		// Single-face mode with no success action, so a pass sends an empty success.
		doFaceVerify(callbackContext, false, null);
	}

	/**
	 * 刷验身份
	 *
	 * @param args
	 * @param callbackContext
	 * @throws Exception
	 */
	protected void faceDistinguish(JSONArray args, final CallbackContext callbackContext) throws Exception {
		// Multi-face mode; the success action turns the module's "face_data" string into the
		// success payload.
		doFaceVerify(callbackContext, true, new Method.Action1<JSONObject>() {
			@Override
			public void invoke(JSONObject jsonObject) {
				String result = null;
				try {
					if (jsonObject != null) {
						if(jsonObject.has("face_data"))
							result = jsonObject.optString("face_data");
					}

					// The face_data text is parsed as a JSON array, and that array is what the
					// page receives.
					callbackContext.success(new JSONArray(result));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 安全认证方法
	 *
	 * @param callbackContext
	 * @param isMulti         是否多人脸验证
	 * @param successAction   自定义的成功回调
	 */
	private void doFaceVerify(final CallbackContext callbackContext, final boolean isMulti, final Method.Action1<JSONObject> successAction) {
		// Posting to the UI thread makes doFaceVerify return at once; the callback fires later
		// from one of the three actions below.
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject();
					jsonObject.put("is_multi_face_verify", isMulti);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The actions, in order, are success (activity, result), error (code, message) and
				// cancel.
				ModuleApiManager.getFaceVerifyApi().getFaceData(cordova.getActivity(), IFaceVerifyApi.UseFor.Security, jsonObject, new Method.Action2<Activity, JSONObject>() {
					@Override
					public void invoke(final Activity context, JSONObject result) {
						// A null successAction, as from securityAuth, means success carries no
						// data.
						if(successAction == null)
							callbackContext.success();
						else
							successAction.invoke(result);
					}
				}, new Method.Action2<Integer, String>() {
					@Override
					public void invoke(final Integer errorCode, final String errorMsg) {
						callbackContext.error(getResuleObject(errorMsg, errorCode));
					}
				}, new Method.Action() {
					@Override
					public void invoke() {
						callbackContext.error(getResuleObject(UITools.getLocaleTextResource(R.string.canceled), 1));
					}
				});
			}
		});
	}

	// 获取结果
	public static JSONObject getResuleObject(String msg, int code) {

		// Builds {"msg": msg, "code": code}, so getResuleObject("timeout", 5) gives
		// {"msg":"timeout","code":5}; null is returned only if building fails.
		try {
			JSONObject resultObject = new JSONObject();
			resultObject.put("msg", msg); // 消息内容
			resultObject.put("code", code); // 返回码，1：用户取消
			return resultObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	protected String wrapException(Throwable e) {
		// Class name, plus ":message" when there is one; IllegalStateException("x") gives
		// "java.lang.IllegalStateException:x".
		String msg = e.getClass().getName();
		if (e.getMessage() != null)
			msg += ":" + e.getMessage();
		return msg;
	}

}
