/*
 * Integer field that uses a numeric keyboard and rejects text that cannot be parsed as a long,
 * then applies NumberFormItemView's checks.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.text.InputType;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.form.BaseFormItemModel;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

public class IntegerFormItemView extends NumberFormItemView{
	public IntegerFormItemView(Context context) {
		super(context);
	}
	@Override
	public void setting(BaseFormItemModel model) throws Exception {
		super.setting(model);
		// TYPE_CLASS_NUMBER without the signed flag gives a keyboard with no minus sign.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
	}
	@Override
	protected boolean validate(OObject<String> errorMsg) {
		String value = editText.getText().toString();
		// Blank text skips the parse here, so empty and required handling is left to the
		// superclass.
		if(!StringUtil.isNullOrWhiteSpace(value)) {
			try{
				Long.valueOf(Long.parseLong(value));
			}
			catch (Exception e) {
				e.printStackTrace();
				errorMsg.set(UITools.getLocaleTextResource(R.string.invalid_int));
				return false;
			}
		}
		return super.validate(errorMsg);
	}
}
