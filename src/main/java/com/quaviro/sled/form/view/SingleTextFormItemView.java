/*
 * A text form field limited to one line: it reuses the parent's content view, then makes its
 * EditText single-line.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.view.View;

public class SingleTextFormItemView extends TextFormItemView
{
	public SingleTextFormItemView(Context context)
	{
		super(context);
	}

	@Override
	public View createContentView()
	{
		View rootView = super.createContentView();
		editText.setSingleLine();
		return rootView;
	}
}
