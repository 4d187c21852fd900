package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.util.AttributeSet;

import com.quaviro.sled.email.newcode.utils.EmailInputAutoCompleteHelper;
import com.quaviro.sled.view.LinkCommonAutoCompleteView;

/**
 * Address field that completes the domain while an address is typed.
 */
public class EmailInputAutoCompleteTextView extends LinkCommonAutoCompleteView<String> {

	public EmailInputAutoCompleteTextView(Context context) {
		super(context);
	}

	public EmailInputAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Offers the domains (EmailUtil.emailSuffix), or the enterprise's address prefixes where
	 * the server configures them.
	 */
	public void setAdapterString(String[] emailSuffix) {
		new EmailInputAutoCompleteHelper().setAutoCompleteTextView(this);
	}
}
