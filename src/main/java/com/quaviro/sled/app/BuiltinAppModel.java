/*
 * Built-in app model that starts itself through AppUtil on the activity currently shown.
 */
package com.quaviro.sled.app;

import com.quaviro.link.moel.BuildInAppModel;
import com.quaviro.sled.activity.BaseActivity;

/**
 * 内置app
 */
public class BuiltinAppModel extends BuildInAppModel {
	@Override
	public void startApp() {
		AppUtil.startApp(BaseActivity.currentActivity, this);
	}
}
