/*
 * Text form field that reuses the parent's content view and turns its edit box into a single-line,
 * masked password entry.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class PasswordTextFormItemView extends TextFormItemView {

    public PasswordTextFormItemView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View contentView = super.createContentView();
        editText.setSingleLine();
        // The transformation only changes how characters are drawn, so getText still returns the
        // typed text.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        return contentView;
    }
}
