/*
 * Row view for the multi-choice picker that shows a pair's display text and a tick mark. setModel
 * binds a CheckKeyValuePair and draws its state. A tap flips the pair's isChecked flag and
 * redraws, and subclasses extend onClick to mirror the change elsewhere. setModel must run before
 * any tap, because onClick reads the bound model.
 */
package com.quaviro.sled.form.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.KeyValuePair;

public class MultiChoiceFormSelectListItemView extends FrameLayout {

    protected View checkedView;
    protected TextView textView;

    protected CheckKeyValuePair model;

    public MultiChoiceFormSelectListItemView(Context context) {
        super(context);
        initialize();
    }

    public MultiChoiceFormSelectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public MultiChoiceFormSelectListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }


    /**
     * Each constructor calls this. It inflates the row layout into this view itself, then looks up
     * its two children.
     */
    protected void initialize(){
        LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_multi_choice_select_list_item_view, this);
        checkedView = findViewById(R.id.checked_view);
        textView = (TextView)findViewById(R.id.text_view);
        // The whole row is clickable and forwards to the overridable onClick.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiChoiceFormSelectListItemView.this.onClick();
            }
        });
    }

    public void setModel(CheckKeyValuePair model){
        this.model = model;
        textView.setText(model.getValue());
        setCheckedUI(model.isChecked);
    }

    protected void onClick(){
        model.isChecked = !model.isChecked;
        setCheckedUI(model.isChecked);
    }

    /**
     * Checked rows get common_bg text and a visible mark. Unchecked rows get black text and an
     * INVISIBLE mark, which still keeps its layout space.
     */
    protected void setCheckedUI(boolean isChecked){
        if(isChecked){
            textView.setTextColor(getResources().getColor(R.color.common_bg));
            checkedView.setVisibility(VISIBLE);
        }else{
            textView.setTextColor(Color.BLACK);
            checkedView.setVisibility(INVISIBLE);
        }
    }

    /**
     * A key/value pair with a mutable tick flag, shared between the picker's row data and the row
     * view bound to it.
     */
    public static class CheckKeyValuePair extends KeyValuePair<String,String>{
        public CheckKeyValuePair(String key, String value) {
            super(key, value);
        }

        /**
         * Set from the value list when rows are built, and flipped by onClick.
         */
        public boolean isChecked;
    }

}
