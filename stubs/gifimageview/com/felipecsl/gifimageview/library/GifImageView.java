// Stand-in for the GifImageView library: an image view that plays GIF bytes, handing the decoding
// and playback on to the served android-gif-drawable.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        try {
            GifDrawable gif = new GifDrawable(bytes);
            gif.stop();
            setImageDrawable(gif);
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }

    public void startAnimation() {
        if (getDrawable() instanceof GifDrawable) ((GifDrawable) getDrawable()).start();
    }
}
