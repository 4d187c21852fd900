package com.quaviro.sdk.share;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

/**
 * Share with a chooser: offers the channels Share supports for the type, then shares through the
 * one picked.
 */
public class ShareUI {

	private static final String[] CHANNELS = { "WXSceneSession", "WXSceneTimeline", "QQ", "QZone", "weibo" };
	private static final String[] CHANNEL_NAMES = { "WeChat", "WeChat Moments", "QQ", "QZone", "Weibo" };

	private FragmentActivity mActivity;
	private Share mShare;

	public ShareUI(FragmentActivity activity) {
		mActivity = activity;
		mShare = new Share(activity);
	}

	/**
	 * Returns 0 once the chooser shows, -1 for no content, -2 for a type no channel takes.
	 */
	public int share(final String type, final ShareParam param, final Share.Callback cb) {
		if (param == null)
			return -1;
		final String[] channels = mShare.availableChannel(type);
		if (channels == null || channels.length == 0)
			return -2;
		String[] names = new String[channels.length];
		for (int i = 0; i < channels.length; i++) {
			names[i] = channels[i];
			for (int j = 0; j < CHANNELS.length; j++) {
				if (CHANNELS[j].equals(channels[i]))
					names[i] = CHANNEL_NAMES[j];
			}
		}
		new AlertDialog.Builder(mActivity)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShare.share(channels[which], type, param, cb);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (cb != null)
							cb.onCancel();
					}
				})
				.show();
		return 0;
	}
}
