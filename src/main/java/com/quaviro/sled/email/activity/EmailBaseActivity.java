/*
 * Base for the mail activities: runs TextSizeChangeUtil over every content view before the parent
 * class installs it.
 */
package com.quaviro.sled.email.activity;

import android.view.View;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.util.TextSizeChangeUtil;

public class EmailBaseActivity extends CMBaseActivity {
	
	@Override
	protected View beforeSetContentView(View contentView) {
		TextSizeChangeUtil.changeTextSize(contentView);
		return super.beforeSetContentView(contentView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
