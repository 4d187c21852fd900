/*
 * A TTextView that always renders bold, dark grey text at 16dip with 7dip vertical padding.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.util.TypedValue;

import com.quaviro.sled.util.UnitConverter;

public class TitleView extends TTextView{

	public TitleView(Context context) {
		super(context);
		
		int paddingTB = UnitConverter.dip2px(7);
		setPadding(getPaddingLeft(), paddingTB, getPaddingRight(), paddingTB);
	}

	@Override
	public void render() {
		try
		{
			// Writes its fixed style into the caller's JSON before super.render reads it. The size
			// is set afterwards so that 16dip replaces any font_size.
			rootData.put("font_bold", true);
			rootData.put("font_color", "#ff333333");
			super.render();
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
