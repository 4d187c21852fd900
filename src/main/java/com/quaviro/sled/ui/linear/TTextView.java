/*
 * Shows a single text block whose colours, border, boldness, size and text come from a JSON
 * object, and forwards taps to BaseLinearItemView.invokeAction with the same message and data.
 * render(model, data) stores both values, then calls the no-argument render, which subclasses can
 * override to adjust the data first.
 */
package com.quaviro.sled.ui.linear;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.ColorUtil;
import com.quaviro.json.JsonUtil;
import com.quaviro.sled.util.UnitConverter;

import org.json.JSONObject;

public class TTextView extends TextView implements ILinearView, View.OnClickListener{

	protected DMessageModel msgModel;
	protected JSONObject rootData;

	/**
	 * Sets 12dip side padding, full width and wrapped height, and registers itself as its own
	 * click listener.
	 */
	public TTextView(Context context) {
		super(context);
		
		int paddingLR = UnitConverter.dip2px(12);
		setPadding(paddingLR, 0, paddingLR, 0);
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	@Override
	public void render(DMessageModel msgModel, JSONObject data) {
		this.msgModel = msgModel;
		this.rootData = data;
		
		render();
	}

	@Override
	public void onClick(View v) {
		BaseLinearItemView.invokeAction(getContext(), msgModel, rootData);
	}
	
	/**
	 * Missing styling keys fall back to defaults: no border, not bold, 13dip text. "content" is
	 * required, and if it is missing the exception is caught after colours and size are already
	 * applied.
	 */
	public void render()
	{
		try
		{
			String bgcolorString = JsonUtil.getString(rootData, "bgcolor");
			String fontColorString = JsonUtil.getString(rootData, "font_color");
			// A null default means no border key gives no border drawable.
			String borderColorString = JsonUtil.getString(rootData, "border_color", null);
			Boolean fontBold = JsonUtil.getBoolean(rootData, "font_bold", false);
			int fontSize = JsonUtil.getInteger(rootData, "font_size", 13);
			
			int bgcolor = ColorUtil.parseColor(bgcolorString, 0xffffff);
			int fontColor = ColorUtil.parseColor(fontColorString, 0xff000000);
			
			setBackgroundColor(bgcolor);
			setTextColor(fontColor);
			if(fontBold)
			{
				TextPaint tp = getPaint(); 
				tp.setFakeBoldText(true); 
			}
			
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			setText(rootData.getString("content"));
			
			// The border replaces the plain background with a rectangle drawable: a 2px stroke
			// filled with the same background colour.
			if(!TextUtils.isEmpty(borderColorString))
			{
				int borderColor = ColorUtil.parseColor(borderColorString);
				GradientDrawable drawable = new GradientDrawable();
				drawable.setShape(GradientDrawable.RECTANGLE);
				drawable.setStroke(2, borderColor);
				drawable.setColor(bgcolor);
				// setBackground is missing on older Android releases, so the call falls back to
				// the older setBackgroundDrawable.
				try {
					setBackground(drawable);
				} catch (NoSuchMethodError e) {
					// 低版本没有setBackground
					setBackgroundDrawable(drawable);
				}
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
