/*
 * Uses a newly built EmailContactCtrl as the whole screen, calling init on it before passing it to
 * setContentView.
 */
package com.quaviro.sled.email.activity;

import android.os.Bundle;

import com.quaviro.sled.email.wedget.EmailContactCtrl;

public class EmailContactActivity extends EmailBaseActivity{
	EmailContactCtrl contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = new EmailContactCtrl(this);
		contentView.init();
		setContentView(contentView);
	}
}
