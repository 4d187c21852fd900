/*
 * Inflates a single-label layout into this RelativeLayout and, when XML attributes are given,
 * styles the label from the FilterResetViewStyleable set: color, text and size. Without attributes
 * the label keeps whatever the layout defines, and setText later replaces the text directly.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

public class FilterResetView extends RelativeLayout {
    private TextView nameView;

    private Context mContext;

    public FilterResetView(Context context) {
        super(context);
        initView(context, null);
    }

    public FilterResetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public FilterResetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    /**
     * All three constructors share this, so nameView is ready before any setText call. The layout
     * is inflated with no parent, then added with MATCH_PARENT width and WRAP_CONTENT height.
     */
    private void initView(Context context, AttributeSet attr){
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.filter_page_reset_layout,null);
        nameView = (TextView) view.findViewById(R.id.frv_name);

        if(attr != null){
            TypedArray typedArray = mContext.obtainStyledAttributes(attr,R.styleable.FilterResetViewStyleable);
            int textColor = typedArray.getColor(R.styleable.FilterResetViewStyleable_frvTextColor,getResources().getColor(R.color.common_bg));
            String nameText = typedArray.getString(R.styleable.FilterResetViewStyleable_frvText);
            // A size of 0 means the attribute was absent, because 0 is the fallback. In that case
            // the label takes the default size of a plain TextView in pixels, which overrides the
            // size set in the layout.
            int nameSize = typedArray.getDimensionPixelSize(R.styleable.FilterResetViewStyleable_frvTextSize,0);
            if(nameSize == 0){
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, new TextView(mContext).getTextSize());
            } else {
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
            }
            // An empty or missing frvText leaves the layout's text in place. The color is applied
            // either way, falling back to common_bg.
            if(!TextUtils.isEmpty(nameText)){
                nameView.setText(nameText);
            }
            nameView.setTextColor(textColor);
        }

        addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text){
        nameView.setText(text);
    }

}
