package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.util.R;

/** Two segments side by side, one selected; tapping the other selects it and tells the listener. */
public class SegmentView extends LinearLayout {
    public interface OnIndexChangedListener {
        void onChanged(SegmentView view, int index);
    }

    protected final TextView[] segments = new TextView[2];
    protected int index;
    protected int textColorN = 0xFF2D7FF9;
    protected int textColorP = 0xFFFFFFFF;
    protected OnIndexChangedListener onIndexChangedListener;

    public SegmentView(Context context) {
        this(context, null);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        int[] backgrounds = {R.drawable.seg_left, R.drawable.seg_right};
        for (int i = 0; i < 2; i++) {
            final int position = i;
            TextView segment = new TextView(context);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(pad * 2, pad, pad * 2, pad);
            segment.setBackgroundResource(backgrounds[i]);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != position) {
                        setIndex(position);
                        if (onIndexChangedListener != null)
                            onIndexChangedListener.onChanged(SegmentView.this, position);
                    }
                }
            });
            segments[i] = segment;
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setIndex(0);
        // the labels a layout gives (android:entries, two words), for screens whose code sets none
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        if (labels != null && labels.length == segments.length)
            setContent(labels[0].toString(), labels[1].toString());
    }

    public void setContent(String left, String right) {
        segments[0].setText(left);
        segments[1].setText(right);
    }

    public int getIndex() {
        return index;
    }

    /** Selects a segment without telling the listener. */
    public void setIndex(int index) {
        this.index = index;
        for (int i = 0; i < segments.length; i++)
            segments[i].setSelected(i == index);
        applyTextColors();
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {
        this.onIndexChangedListener = listener;
    }

    /** The text colour of the segment not selected. */
    public void setTextColorN(int color) {
        textColorN = color;
        applyTextColors();
    }

    /** The text colour of the selected segment. */
    public void setTextColorP(int color) {
        textColorP = color;
        applyTextColors();
    }

    protected void applyTextColors() {
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{textColorP, textColorN});
        for (TextView segment : segments)
            segment.setTextColor(colors);
    }
}
