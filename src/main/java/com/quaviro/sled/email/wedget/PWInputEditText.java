package com.quaviro.sled.email.wedget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Password field with an icon at its right end (show or hide the password) that reports taps.
 */
public class PWInputEditText extends AppCompatEditText {
	private IEditTextRightDrawableClick rightDrawableClickListenner;

	public PWInputEditText(Context context) {
		super(context);
	}

	public PWInputEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRightDrawable(int resId) {
		Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);
	}

	public void setRightDrawableClickListenner(IEditTextRightDrawableClick listenner) {
		this.rightDrawableClickListenner = listenner;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (event.getAction() == MotionEvent.ACTION_UP && right != null && rightDrawableClickListenner != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			rightDrawableClickListenner.onEditTextRightDrawableClick();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public interface IEditTextRightDrawableClick {
		void onEditTextRightDrawableClick();
	}
}
