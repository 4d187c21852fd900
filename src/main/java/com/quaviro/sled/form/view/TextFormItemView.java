/*
 * A form item that edits its model through an EditText. createContentView inflates the layout and
 * wires the focus and click handlers. setting uses the model's summary as the hint, setViews shows
 * the display value, and fillValueWithViews writes the typed text back. In read-only mode the
 * field cannot take focus, and tapping it shows the full value in a dialog when the text is cut
 * off.
 */
package com.quaviro.sled.form.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.utils.InputMethodManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ViewUtil;

public class TextFormItemView extends BaseFormItemView
{
	/**
	 * Assigned in createContentView; subclasses change it only after calling
	 * super.createContentView.
	 */
	protected EditText editText;

	public TextFormItemView(Context context)
	{
		super(context);
	}
	
	@Override
	protected void initialize()
	{
		super.initialize();
	}
	
	@Override
	public View createContentView()
	{
		View rootView = inflate(getContext(), R.layout.form_item_text_view, null);
		editText = (EditText)rootView.findViewById(R.id.text_view);
		editText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
					tFocus();
				else
					tUnFocus();
			}
		});
		editText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Applies only to read-only fields whose text is ellipsized; the dialog shows the
				// model's full display value.
				if(isReadOnly && ViewUtil.isElipsized(editText)) {
					new AlertDialog.Builder(getContext())
							.setPositiveButton(UITools.getLocaleTextResource(R.string.ok), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
								}
							})
							.setTitle(UITools.getLocaleTextResource(R.string.whole_show))
							.setMessage(model.getDisplayValue())
							.show();
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void setting(BaseFormItemModel model) throws Exception
	{
		super.setting(model);
		
		// An empty summary leaves the layout's own hint as it is.
		if(!TextUtils.isEmpty(model.getSummary()))
			editText.setHint(model.getSummary());
	}

	@Override
	protected void setViews()
	{
		editText.setText(model.getDisplayValue());
	}

	@Override
	public void fillValueWithViews()
	{
		// An empty field stores an empty string, not null.
		model.setValue(editText.getText().toString());
	}

	@Override
	public void readOnly()
	{
		super.readOnly();
		
		// Losing focusability stops editing, but clicks still arrive, which the full-text dialog
		// needs.
		editText.setFocusable(false);
		editText.setOnTouchListener(null);
		editText.setOnKeyListener(null);
	}

	@Override
	public void focus()
	{
		super.focus();
		editText.requestFocus();
		InputMethodManager.showSoftInput(editText);
	}
}
