/*
 * Picks a channel implementation by name and dispatches share content to it by content type. Each
 * share call checks its input, builds a fresh IBShare through initShare using the app keys set
 * earlier, attaches the callback and calls the method for the type. The last IBShare is kept in a
 * field so onNewIntent and onActivityResult reach the instance that started the share.
 * availableChannel lists channel names for a type, and shareWithUI hands the request to ShareUI
 * instead.
 */
package com.quaviro.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.quaviro.sdk.share.bean.ShareContentBean;
import com.quaviro.sdk.share.impl.QQShareImpl;
import com.quaviro.sdk.share.impl.QZoneShareImpl;
import com.quaviro.sdk.share.impl.WXShareImpl;
import com.quaviro.sdk.share.impl.WeiboShareImpl;

public class Share implements IShareActivity {

	private static final String TAG = "Share";
	private IBShare share;
	private Activity mActivity;

	/**
	 * Read when initShare builds an implementation, so a key must be set before share is called; a
	 * key never set stays null.
	 */
	private String WX_APP_KEY = null;
	private String QQ_APP_KEY = null;
	private String WEIBO_APP_KEY = null;

	public void setWXKey(String key) {
		this.WX_APP_KEY = key;
	}

	public void setQQKey(String key) {
		this.QQ_APP_KEY = key;
	}

	public void setWeiboKey(String key) {
		this.WEIBO_APP_KEY = key;
	}

	/**
	 * Receives the outcome of one share: success, failure with a message, or cancel.
	 */
	static public interface Callback {
		void onSuccess();

		void onFail(String message);

		void onCancel();
	}

	public Share(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * 获取支持的渠道
	 */
	public String[] availableChannel(String type) {
		// Every type other than App and File gets all five channels; App limits them to the two WX
		// scenes and File to WXSceneSession.
		String[] types = { "WXSceneTimeline", "WXSceneSession", "QZone", "QQ",
				"weibo" };
		if (type == null)
			return null;
		if ("App".equals(type)) {
			types = new String[] { "WXSceneTimeline", "WXSceneSession" };
		} else if ("File".equals(type)) {
			types = new String[] { "WXSceneSession" };
		}
		return types;
	}

	/**
	 * Unknown channels, SMS included, clear the field, so null is returned for them.
	 */
	private IBShare initShare(String channel) {
		// Each call replaces the kept implementation, so only the latest share receives forwarded
		// intents. WXSceneTimeline passes 1 as the third argument and every other channel passes
		// 0.
		if ("WXSceneTimeline".equals(channel)) {
			share = new WXShareImpl(mActivity, WX_APP_KEY, 1);
		} else if ("WXSceneSession".equals(channel)) {
			share = new WXShareImpl(mActivity, WX_APP_KEY, 0);
		} else if ("QZone".equals(channel)) {
			share = new QZoneShareImpl(mActivity, QQ_APP_KEY, 0);
		} else if ("QQ".equals(channel)) {
			share = new QQShareImpl(mActivity, QQ_APP_KEY, 0);
		} else if ("weibo".equals(channel)) {
			share = new WeiboShareImpl(mActivity, WEIBO_APP_KEY, 0);
		} else if ("SMS".equals(channel)) {
			share = null;
		} else {
			// 其它渠道
			share = null;
		}
		return share;
	}

	/**
	 * Returns 0 once a channel is built, even when the type matches no branch and nothing is
	 * shared. The checks run in this order: -1 for a null param, -2 for a null type, -3 for a null
	 * channel, -4 for a channel with no implementation.
	 */
	public int share(String channel, String type, ShareParam param, Callback cb) {
		Log.i(TAG, "#share channel = " + channel + " and type = " + type);
		if (param == null) {
			Log.i(TAG, "#share 分享内容为空");
			return -1;
		}
		if (type == null) {
			Log.i(TAG, "#share 分享内容类型不支持");
			return -2;
		}
		if (channel == null) {
			Log.i(TAG, "#share 渠道不正确");
			return -3;
		}

		share = initShare(channel);
		if (share == null) {
			Log.i(TAG, "#share 分享失败");
			return -4;
		}

		if(cb != null) {
			share.setCallback(cb);
		}
		if (type.equals("App")) {
			// App content is sent with a null extInfo.
			share.shareApp(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), null, param.getTargetUrl());
		} else if (type.equals("File")) {
			share.shareFile(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), param.getTargetUrl());
		} else if (type.equals("ImageText")) {
			share.shareImage(param.getTitle(), param.getDesc(),
					param.getThumbUrl());
		} else if (type.equals("Music")) {
			share.shareMusic(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), param.getTargetUrl(),
					param.getJumpUrl());
		} else if (type.equals("Text")) {
			share.shareText(param.getTitle(), param.getDesc());
		} else if (type.equals("Video")) {
			share.shareWebPage(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), param.getTargetUrl());
		} else if (type.equals("Voice")) {
			share.shareVoice(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), param.getTargetUrl(),
					param.getJumpUrl());
		} else if (type.equals("Webpage")) {
			share.shareWebPage(param.getTitle(), param.getDesc(),
					param.getThumbUrl(), param.getTargetUrl());
		}

		return 0;
	}

	/**
	 * Same checks, return codes and type dispatch as the ShareParam overload, but the type is read
	 * from the bean. The log line runs before the null check, so a null bean logs type null.
	 */
	public int share(String channel, ShareContentBean shareContentBean,
			Callback cb) {
		String type = shareContentBean == null ? null : shareContentBean.getType();

		Log.i(TAG, "#share channel = " + channel + " and type = " + type);
		if (shareContentBean == null) {
			Log.i(TAG, "#share 分享内容为空");
			return -1;
		}
		if (type == null) {
			Log.i(TAG, "#share 分享内容类型不支持");
			return -2;
		}
		if (channel == null) {
			Log.i(TAG, "#share 渠道不正确");
			return -3;
		}

		share = initShare(channel);
		if (share == null) {
			Log.i(TAG, "#share 分享失败");
			return -4;
		}
		
		if(cb != null) {
			share.setCallback(cb);
		}

		if (type.equals("App")) {
			share.shareApp(shareContentBean.getTitle(),
					shareContentBean.getDesc(),
					shareContentBean.getThumbUrl(), null,
					shareContentBean.getTargetUrl());
		} else if (type.equals("File")) {
			share.shareFile(shareContentBean.getTitle(),
					shareContentBean.getDesc(),
					shareContentBean.getThumbUrl(),
					shareContentBean.getTargetUrl());
		} else if (type.equals("ImageText")) {
			share.shareImage(shareContentBean.getTitle(),
					shareContentBean.getDesc(), shareContentBean.getThumbUrl());
		} else if (type.equals("Music")) {
			share.shareMusic(shareContentBean.getTitle(),
					shareContentBean.getDesc(), shareContentBean.getThumbUrl(),
					shareContentBean.getTargetUrl(),
					shareContentBean.getJumpUrl());
		} else if (type.equals("Text")) {
			share.shareText(shareContentBean.getTitle(),
					shareContentBean.getDesc());
		} else if (type.equals("Video")) {
			share.shareWebPage(shareContentBean.getTitle(),
					shareContentBean.getDesc(), shareContentBean.getThumbUrl(),
					shareContentBean.getTargetUrl());
		} else if (type.equals("Voice")) {
			share.shareVoice(shareContentBean.getTitle(),
					shareContentBean.getDesc(), shareContentBean.getThumbUrl(),
					shareContentBean.getTargetUrl(),
					shareContentBean.getJumpUrl());
		} else if (type.equals("Webpage")) {
			share.shareWebPage(shareContentBean.getTitle(),
					shareContentBean.getDesc(), shareContentBean.getThumbUrl(),
					shareContentBean.getTargetUrl());
		}

		return 0;
	}

	/**
	 * Builds a new ShareUI on each call and casts the activity, so mActivity must be a
	 * FragmentActivity or a ClassCastException is thrown. The share field is not set here, so the
	 * forwarding methods below do not reach this path.
	 */
	public int shareWithUI(String type, ShareParam shareParam, Callback cb) {
		ShareUI mShareUI = new ShareUI((FragmentActivity) mActivity);
		return mShareUI.share(type, shareParam, cb);
	}

	/**
	 * Does nothing before any share, or after a share whose channel had no implementation, since
	 * share is then null.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (share != null)
			share.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (share != null)
			share.onActivityResult(requestCode, resultCode, intent);
	}
}
