/*
 * Shows a fragment full-screen for lock-screen use: it sets FLAG_FULLSCREEN before the parent's
 * onCreate runs, and sets onLock before building the fragment named by "class".
 */
package com.quaviro.sled.activity;

import android.os.Bundle;

public class LockScreenActivityNormal extends NormalFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("FLAG_FULLSCREEN", true);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initFragment() {
		Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra("class");
		getIntent().putExtra("onLock", true);
		initWithFragmentClass(fragmentClass);
	}
}
