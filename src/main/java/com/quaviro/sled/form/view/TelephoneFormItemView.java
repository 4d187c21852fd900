/*
 * A single-line text field for phone numbers: the parent builds the single-line EditText, and then
 * its input type is changed to phone.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;

public class TelephoneFormItemView extends SingleTextFormItemView
{
	public TelephoneFormItemView(Context context)
	{
		super(context);
	}

	@Override
	public View createContentView()
	{
		View rootView = super.createContentView();
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		return rootView;
	}
}
