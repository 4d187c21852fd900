/*
 * One entry in the tree path strip: inflates its own layout holding a label and an arrow, and
 * tracks whether it is the active entry. Every constructor starts it inactive; setActive hides the
 * arrow for the active entry and shows it otherwise, so the current entry is drawn without an
 * arrow.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.contact.R;

public class ContactTreeIndicatorItem extends FrameLayout {

    protected TextView textView;
    protected View arrowView;
    protected boolean active;

    public ContactTreeIndicatorItem(Context context) {
        super(context);
        initialize();
    }

    public ContactTreeIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ContactTreeIndicatorItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ContactTreeIndicatorItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    protected void initialize() {
        // Inflated with this view as root, so the layout's views become children of this
        // FrameLayout and can be found by id below.
        LayoutInflater.from(getContext()).inflate(R.layout.contact_tree_indicator_item, this);
        textView = (TextView)findViewById(R.id.text_view);
        arrowView = findViewById(R.id.arrow_view);
        setActive(false);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setActive(boolean active) {
        this.active = active;
        arrowView.setVisibility(active ? GONE : VISIBLE);
    }

    public boolean isActived() {
        return this.active;
    }
}
