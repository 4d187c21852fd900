/*
 * Shows an animated GIF as a loading indicator. Every constructor calls initialize after the
 * superclass constructor, and initialize decodes the drawable resource and installs it as the
 * image.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quaviro.sled.common.R;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BGLoadingView extends GifImageView {
    public BGLoadingView(Context context) {
        super(context);

        initialize();
    }

    public BGLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public BGLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    public BGLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize();
    }

    protected void initialize(){
        try{
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loading_animate);
            setImageDrawable(gifDrawable);
        }catch (Throwable e){
            e.printStackTrace();
        }

    }


}
