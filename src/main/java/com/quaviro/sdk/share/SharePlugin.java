/*
 * Cordova entry point that turns a JavaScript call into a Share request. execute parses rawArgs as
 * one JSON object into a ShareParam and a channel, and builds a Callback that reports the outcome
 * to the CallbackContext. Depending on the action, it then opens the share UI, returns the channel
 * list for the type, or shares directly using the action name as the content type. The Share it
 * creates is kept so later activity results and new intents reach it.
 */
package com.quaviro.sdk.share;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends CordovaPlugin {

	private static final String TAG = "SharePlugin";
	
	private static final String SHARE_CHANNEL = "channel"; // 分享渠道
	private static final String UISHARE = "uishare"; // UI界面分享
	private Share mShare;
	private ShareUI mUIShare;

	@Override
	public boolean execute(String action, String rawArgs,
			final CallbackContext callbackContext) throws JSONException {

		Log.i(TAG, "#execute rawArgs = " + rawArgs);
		// 分享渠道
		String channel = null;
		// A false return tells Cordova the call was not handled.
		if (rawArgs == null)
			return false;
		
		// 初始化分享参数
		ShareParam mShareParam = new ShareParam();
		
		// 解析传递过来的参数
		Log.i(TAG, "#execute 解析参数开始...");
		// Malformed JSON throws JSONException out of execute. Each value is read with getString,
		// so numbers and booleans arrive as text, and unknown keys are ignored.
		JSONObject json = new JSONObject(rawArgs);
		Log.i(TAG, "#execute json = " + json);
		Iterator<String> keys = json.keys();
		// 调用api所有的参数
		if (keys != null) {
			while (keys.hasNext()) {
				String key = keys.next();
				String value = json.getString(key);
				Log.i(TAG, "#execute key = " + key + " and value = " + value);
				
				// 分享渠道
				if(SHARE_CHANNEL.equals(key)) {
					channel = value; // 分享渠道
				} else if ("type".equals(key)) { // 分享类型
					mShareParam.setType(value);
				} else if ("title".equals(key)) { // 标题
					mShareParam.setTitle(value);
				} else if ("desc".equals(key)) { // 分享主体内容
					mShareParam.setDesc(value);
				} else if ("imageUrl".equals(key)) { // 图片地址
					mShareParam.setThumbUrl(value);
				} else if ("targetUrl".equals(key)) { // 跳转地址
					mShareParam.setTargetUrl(value);
				} else if ("jumpUrl".equals(key)) { // 跳转地址
					mShareParam.setJumpUrl(value);
				}
			}
		}
		Log.i(TAG, "#execute 解析参数完成。");
		
		// 分享回调
		Share.Callback mShareCallback = new Share.Callback() {

			// A cancel reaches JavaScript as an error with the message user cancel, so the
			// caller's error callback sees both failures and cancels.
			@Override
			public void onCancel() {
				if (callbackContext != null) {
					callbackContext.error("user cancel");
					Log.i(TAG, "user cancel");
				} else {
					Log.i(TAG, "callbackContext == null");
				}
			}

			@Override
			public void onSuccess() {
				if (callbackContext != null) {
					callbackContext.success("");
				} else {
					Log.i(TAG, "callbackContext == null");
				}

				Log.i(TAG, "success");
			}

			@Override
			public void onFail(String message) {
				if (callbackContext != null) {
					callbackContext.error(message);
				} else {
					Log.i(TAG, "callbackContext == null");
				}

				Log.i(TAG, "fail:" + message);
			}
		};

		Log.i(TAG, "#execute action = " + action);
		// Action uishare takes its content type from the type argument; the other actions ignore
		// that argument, except channel, which uses it to pick the list.
		if (UISHARE.equals(action)) {
			// UI分享
			mShare = new Share(cordova.getActivity());
			int ret = mShare.shareWithUI(mShareParam.getType(), mShareParam, mShareCallback);
			Log.i(TAG, "#execute UIShare.share = " + ret);
			// Any nonzero code from ShareUI or Share makes execute return false, and this method
			// then calls no callback.
			if (ret != 0) {
				return false;
			}
		} else {
			// 一般分享（不带UI）
			mShare = new Share(cordova.getActivity());
			// 获取支持的分享渠道
			if (SHARE_CHANNEL.equals(action)) { // 获取分享渠道
				// A null type or no channels yields an empty list.
				String[] availableChannel = mShare.availableChannel(mShareParam.getType());
				if (availableChannel != null) {
					JSONArray branchArr = new JSONArray();
					int i = 0, l = availableChannel.length;
					for (; i < l; i++) {
						String channelName = availableChannel[i];
						branchArr.put(channelName);
					}
					callbackContext.success(branchArr);
				} else {
					callbackContext.success(new JSONArray());
				}
			} else { // 调用分享接口分享
				// The action name becomes the content type and overrides any type argument; for
				// example, action Webpage with channel QQ shares a web page to QQ.
				mShareParam.setType(action); // 分享类型
				int ret = mShare.share(channel, action, mShareParam, mShareCallback);

				if(ret != 0) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * mShare is replaced on every execute, so only the latest share receives these.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (mShare != null)
			mShare.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mShare != null)
			mShare.onActivityResult(requestCode, resultCode, data);
	}
}
