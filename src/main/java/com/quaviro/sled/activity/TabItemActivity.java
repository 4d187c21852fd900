/*
 * Activity that hands creation, the options menu and back presses to an AbstractTabItemInject, and
 * registers that helper as the last one on every resume. The header title comes from the "title"
 * extra.
 */
package com.quaviro.sled.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quaviro.sled.common.R;

public class TabItemActivity extends CMBaseActivity {
	protected AbstractTabItemInject tabItemInject = new AbstractTabItemInject(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabItemInject.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setLastTabItemInject();
	}

	/**
	 * Protected so subclasses can register a different helper on resume.
	 */
	protected void setLastTabItemInject() {
		AbstractTabItemInject.setLastTabItemInject(tabItemInject);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		tabItemInject.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onBackPressed() {
		// Back is fully delegated and the base handler is not called, so the activity closes only
		// if the helper closes it.
		tabItemInject.onBackPressed();
	}

	@Override
	protected void initViews() {
		super.initViews();

		View view = findViewById(R.id.head_bar_title_view);
		// The layout's title stays unless the view is a TextView and the extra is non-empty.
		if(view instanceof TextView) {
			String title = getIntent().getStringExtra("title");
			if(!TextUtils.isEmpty(title)) {
				((TextView)view).setText(title);
			}
		}
	}
}
