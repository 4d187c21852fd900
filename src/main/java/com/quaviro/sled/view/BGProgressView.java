/*
 * Draws a horizontal progress bar from an inflated layout made of a full-width track view, a fill
 * view and a percentage label. Each constructor inflates it through initialize, and setProgress
 * then writes the label and sets the fill's width to that fraction of the track's width.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.common.R;

public class BGProgressView extends FrameLayout {
    protected View progressBarMaxView;
    protected View progressBarView;
    protected TextView progressTextView;


    public BGProgressView(Context context) {
        super(context);

        initialize();
    }

    public BGProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public BGProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }


    protected void initialize(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children straight to this FrameLayout.
        // The three findViewById lookups below depend on those ids being in the layout.
        layoutInflater.inflate(R.layout.bg_progress_view, this);

        progressBarMaxView = findViewById(R.id.progress_bar_max_view);
        progressBarView = findViewById(R.id.progress_bar_view);

        progressTextView = (TextView)findViewById(R.id.progress_text_view);
    }

    public void setProgress(int progress){
        progressTextView.setText(progress + "%");

        ViewGroup.LayoutParams vlp = progressBarView.getLayoutParams();
        // Dividing by 100.0 keeps the fraction, where integer division would give 0. With a 300 px
        // track and progress 45, the width is 300 * 0.45 = 135 px. The track's current measured
        // width is used, so before layout it is 0 and the fill stays 0. Values outside 0 to 100
        // are used as given, so 150 gives 450 px.
        vlp.width = (int)(progressBarMaxView.getWidth() * (progress / 100.0));
        progressBarView.setLayoutParams(vlp);
    }
}
