/*
 * Multi-line text form field that builds its content from the rich text layout instead of the
 * parent's. The edit box is at least three lines tall with text starting at the top, and its focus
 * changes call the form's focus hooks.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.quaviro.sled.common.R;

public class MultiTextFormItemView extends TextFormItemView {


    public MultiTextFormItemView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        // Calls getContentV, not super.createContentView, so the settings below apply to the edit
        // box created there.
        View convertView= getContentV();
        editText.setMinLines(3);
        editText.setGravity(Gravity.TOP);
        return convertView;
    }

    protected View getContentV() {
        View convertView = inflate(getContext(),R.layout.form_item_rich_text_view,null);
        // Assigns the inherited editText field, so later setup, such as setMinLines(5) in
        // RichTextFormItemView, acts on this box.
        editText = (EditText)convertView.findViewById(R.id.text_view);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    tFocus();
                }else{
                    tUnFocus();
                }
            }
        });
        return convertView;
    }
}
