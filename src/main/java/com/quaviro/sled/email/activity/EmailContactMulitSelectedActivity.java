/*
 * Lets the user pick several contacts in an EmailContactCtrl whose right button reads "确定", and
 * hands the chosen contacts back to the calling activity. The listener is registered before init
 * runs.
 */
package com.quaviro.sled.email.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quaviro.sled.email.entity.Contact;
import com.quaviro.sled.email.wedget.EmailContactCtrl;

import java.util.ArrayList;

public class EmailContactMulitSelectedActivity extends EmailBaseActivity implements EmailContactCtrl.IGetSelectedResult{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EmailContactCtrl contactCtrl = new EmailContactCtrl(this);
		contactCtrl.setSelectedResultListenner(this);
		contactCtrl.setRightButtonText("确定");
		contactCtrl.init();
		setContentView(contactCtrl);
	}
	

	@Override
	public void getSelectedResult(ArrayList<Contact> contactList) {
		// Packs the selection under "contactList" with RESULT_OK, then finishes so the caller
		// receives it right away.
		Intent data = new Intent();
		data.putParcelableArrayListExtra("contactList", contactList);
		setResult(RESULT_OK, data);
		finish();
	}
}
