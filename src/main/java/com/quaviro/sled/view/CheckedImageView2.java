/*
 * A checked image view that makes itself clickable and flips its checked state on each click,
 * before the usual click handling and listeners run.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;

public class CheckedImageView2 extends CheckedImageView
{
    public CheckedImageView2(Context context) {
        super(context);
        setClickable(true);
    }

    public CheckedImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean performClick() {
        toggle();
        return super.performClick();
    }
}
