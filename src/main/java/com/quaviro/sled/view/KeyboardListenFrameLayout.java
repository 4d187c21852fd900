/*
 * Infers whether the soft keyboard is open from this layout's bottom edge across layout passes and
 * sends INIT, SHOW and HIDE codes to a listener. The tallest bottom seen is kept as the baseline,
 * and a drop below it larger than the threshold counts as a keyboard.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quaviro.sled.util.UnitConverter;

public class KeyboardListenFrameLayout extends FrameLayout {

    private static final String TAG = KeyboardListenFrameLayout.class.getSimpleName();

    public static final byte KEYBOARD_STATE_INIT = -1;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_SHOW = -3;


    private boolean mHasInit = false;
    private boolean mHasKeyboard = false;
    private int rawHeight;
    /**
     * -1 lets the first layout pass get past the unchanged-bottom check.
     */
    private int lastBottom = -1;
    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    /**
     * Pixel gap between baseline and current bottom that separates keyboard from no keyboard.
     */
    private int checkKeyboardHeight = UnitConverter.dip2px(130.0F);

    public KeyboardListenFrameLayout(Context context) {
        super(context);
        initialize();
    }

    public KeyboardListenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public KeyboardListenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    protected void initialize() {
    }

    public void setOnKeyboardStateChangedListener(
            IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
        this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The next layout with a new bottom then starts a fresh baseline and sends INIT again.
        mHasInit = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Passes that leave the bottom unchanged update nothing and send nothing.
        if(b == lastBottom) {
            return;
        }
        lastBottom = b;
        if(!mHasInit) {
            mHasInit = true;
            rawHeight = b;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_INIT);
            }
        } else {
            // The baseline only grows, so a keyboard-driven shrink never lowers it.
            rawHeight = rawHeight < b? b: rawHeight;
        }

        if (mHasInit && rawHeight > b) {
            // Example: baseline 1800 and bottom 1000 give a gap of 800, which sends SHOW when
            // above the threshold. mHasKeyboard is not checked here, so SHOW repeats for each new
            // bottom that stays far enough below.
            if (Math.abs(rawHeight - b) > checkKeyboardHeight) {
                mHasKeyboard = true;
                if (onKeyboardStateChangedListener != null) {
                    onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
                }
            }
        }
        // HIDE is sent once per shown keyboard, when the gap falls under the threshold; a gap
        // exactly equal to it sends neither code.
        if (mHasInit && mHasKeyboard && (Math.abs(rawHeight - b) < checkKeyboardHeight)) {
            mHasKeyboard = false;
            if (onKeyboardStateChangedListener != null) {
                onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
            }
        }
    }

    public int getRawHeight() {
        return rawHeight;
    }

    public boolean hasKeyboard() {
        return mHasKeyboard;
    }

    public interface IOnKeyboardStateChangedListener {

        /**
         * @param shownDismissedOrInit such as {@link #KEYBOARD_STATE_INIT}
         */
        public void onKeyboardStateChanged(int shownDismissedOrInit);
    }
}
