/*
 * A checkable horizontal row made of a label, which takes the free width, and a check image at its
 * right end. itemPosition picks the grouped-list background; ITEM_SINGLE and any unset value fall
 * to the single-item background. Checking recolours the label and shows the image.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.util.UnitConverter;

public class ContactCheckItem extends LinearLayout implements Checkable {

	public static final int ITEM_TOP = 1;
	public static final int ITEM_MIDDLE = 2;
	public static final int ITEM_BOTTOM = 4;
	public static final int ITEM_SINGLE = 8;
	public TextView nameView;
	protected ImageView checkedImage;
	protected boolean isChecked;
	protected int itemPosition;
	public ContactCheckItem(Context context) {
		super(context);
		initalize();
	}
	
	public ContactCheckItem(Context context, int itemPosition) {
		super(context);
		// Assigned before initalize() because initalize() reads it to choose the background.
		this.itemPosition = itemPosition;
		initalize();
	}
	
	public ContactCheckItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize();
	}
	
	private void initalize() {
		setClickable(true);
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		int margin = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 15);
		setPadding(margin, 0, margin, 0);
		switch (itemPosition) {
		case ITEM_BOTTOM:
			setBackgroundResource(R.drawable.bottom_item_click_bg2);
			break;
		case ITEM_MIDDLE:
			setBackgroundResource(R.drawable.middle_item_click_bg2);
			break;
		case ITEM_TOP:
			setBackgroundResource(R.drawable.top_item_click_bg2);
			break;
		default :
			setBackgroundResource(R.drawable.single_item_click_bg2);
			break;
		}
		
		nameView = new TextView(getContext());
		checkedImage = new ImageView(getContext());
		
		nameView.setTextSize(16);
		checkedImage.setImageResource(R.drawable.single_item_checked_bitmap);
		nameView.setTextColor(Color.BLACK);
		// INVISIBLE rather than GONE keeps the image's space, so the label width does not change
		// when the row is checked.
		checkedImage.setVisibility(View.INVISIBLE);
		
		int magin15 = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 15);
		int magin10 = (int)UnitConverter.applyDimension(getContext(), TypedValue.COMPLEX_UNIT_DIP, 10);
		
		// Weight 1 lets the label take all width left over, which pushes the check image to the
		// row's right end.
		LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams iLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameLp.setMargins(magin15, 0, magin10, 0);
		cLp.setMargins(0, 0, magin10, 0);
		iLp.setMargins(0, 0, magin15, 0);
		addView(nameView, nameLp);
		addView(checkedImage, iLp);
	}

	@Override
	public void setChecked(boolean checked) {
		// Acts only on a real change, so repeated setChecked calls with the same value do nothing.
		if (isChecked != checked) {
			isChecked = checked;
			if(isChecked) {
				nameView.setTextColor(ATCompileUtil.ATColor.COMMON_BG);
				checkedImage.setVisibility(View.VISIBLE);
			}else {
				nameView.setTextColor(Color.BLACK);
				checkedImage.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		// Goes through setChecked so the colour and image stay in step with isChecked.
		setChecked(!isChecked);
	}

}
