/*
 * Shows either one large icon or a group of up to four smaller icons from an inflated layout, and
 * setData makes one visible while hiding the other. Image loading is left to the caller: setData
 * hands each data item and its target ImageView to the imageAction callback set through
 * setImageAction.
 */
package com.quaviro.sled.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaviro.sled.common.R;
import com.quaviro.sled.util.Method;

public class IconArrayView extends FrameLayout{

	protected LayoutInflater layoutInflater;
	
	protected ImageView[] iconViews;
	protected ImageView iconView;
	protected View iconArrayLayout;
	protected ImageView icon1View;
	protected ImageView icon2View;
	protected ImageView icon3View;
	protected ImageView icon4View;
	protected Method.Action2<Object, ImageView> imageAction;
	
	public IconArrayView(Context context) {
		super(context);
		initialize();
	}
	
	public IconArrayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	public IconArrayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	protected void initialize(){
		// Requires an Activity context; any other Context fails this cast during construction.
		layoutInflater = ((Activity)getContext()).getLayoutInflater();
		layoutInflater.inflate(R.layout.icon_array_view, this);
		iconView = (ImageView)findViewById(R.id.icon_view);
		iconArrayLayout = findViewById(R.id.icon_array_view);
		icon1View = (ImageView)findViewById(R.id.icon1_view);
		icon2View = (ImageView)findViewById(R.id.icon2_view);
		icon3View = (ImageView)findViewById(R.id.icon3_view);
		icon4View = (ImageView)findViewById(R.id.icon4_view);
		iconViews = new ImageView[]{icon1View, icon2View, icon3View, icon4View};
	}
	
	public void setImageAction(Method.Action2<Object, ImageView> imageAction){
		this.imageAction = imageAction;
	}
	
	public void setData(Object... data){
		// Calls made before setImageAction are dropped, not queued.
		if(imageAction == null || data == null)
			return;
		
		// Exactly one item uses the single icon; zero or several items use the group, so an empty
		// call shows four cleared slots.
		if(data.length == 1){
			iconView.setVisibility(View.VISIBLE);
			iconArrayLayout.setVisibility(View.INVISIBLE);
			Object d = data[0];
			imageAction.invoke(d, iconView);
		}
		else{
			iconView.setVisibility(View.INVISIBLE);
			iconArrayLayout.setVisibility(View.VISIBLE);
			// Clearing first stops slots past the new item count from keeping earlier images, e.g.
			// two items after four leave slots three and four empty.
			for(ImageView imageView : iconViews)
				imageView.setImageBitmap(null);
			
			// Items beyond the fourth are ignored.
			int len = Math.min(4, data.length);
			for(int i =0;i < len; ++i){
				Object d = data[i];
				imageAction.invoke(d, iconViews[i]);
			}
		}
	}
}
