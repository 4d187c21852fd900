/*
 * Text form field limited to single-line numeric input, with the flags applied after the parent's
 * setting step.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.text.InputType;

import com.quaviro.sled.model.form.BaseFormItemModel;

public class NumberFormItemView extends TextFormItemView {


    public NumberFormItemView(Context context) {
        super(context);
    }

    @Override
    public void setting(BaseFormItemModel model) throws Exception {
        super.setting(model);
        editText.setSingleLine();
        // Digits and a decimal point are allowed, but without TYPE_NUMBER_FLAG_SIGNED the keyboard
        // offers no minus sign.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

}
