/*
 * Renders one row of a single-choice project category list. setModel shows the category name, and
 * setCheckedUI switches the text color and the check mark's visibility. initialize runs from each
 * constructor and finds the views that both methods write to.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.link.model.BlogProjectCategoryModel;
import com.quaviro.sled.blog.R;

public class BlogFilterProjectCategorySelectListItemView extends FrameLayout {

    protected View checkedView;
    protected TextView textView;
    protected BlogProjectCategoryModel model;
    protected boolean checked;

    public BlogFilterProjectCategorySelectListItemView(Context context) {
        super(context);
        initialize();
    }

    public BlogFilterProjectCategorySelectListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BlogFilterProjectCategorySelectListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.form_single_choice_select_list_item_view, this);

        checkedView = findViewById(R.id.checked_view);
        textView = (TextView) findViewById(R.id.text_view);
    }

    public void setModel(BlogProjectCategoryModel model){
        this.model = model;
        // The model must not be null, since its name is read straight away.
        textView.setText(this.model.getName());
    }

    public BlogProjectCategoryModel getModel() {
        return model;
    }

    public void setCheckedUI(boolean selected){
        if(selected){
            textView.setTextColor(getResources().getColor(R.color.common_bg));
            checkedView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setTextColor(Color.BLACK);
            // INVISIBLE rather than GONE keeps the check mark's space, so the text does not shift
            // when the row is toggled.
            checkedView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the stored checked flag; setCheckedUI updates only the visuals and leaves this flag
     * as it is.
     */
    public boolean isChecked() {
        return checked;
    }
}
