/*
 * Multi-line text field that reuses the parent's content view and raises the edit box's minimum
 * height from three lines to five.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.view.View;

public class RichTextFormItemView extends MultiTextFormItemView {


    public RichTextFormItemView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View convertView= super.createContentView();
        editText.setMinLines(5);
        return convertView;
    }
}
