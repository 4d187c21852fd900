/*
 * Vertical container for a group of form item views, plus spacer and description rows. Only views
 * added through addItemView are tracked in itemViews. The styling in setItemStyle and the check in
 * visibleByChilds therefore ignore spacers and descriptions.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.sled.form.view.BaseFormItemView;
import com.quaviro.sled.teamwork.R;
import com.quaviro.sled.util.UnitConverter;

import java.util.ArrayList;
import java.util.List;

public class TWFormGroupView extends LinearLayout{
	protected List<BaseFormItemView> itemViews = new ArrayList<BaseFormItemView>();
	
	public TWFormGroupView(Context context){
		super(context);
		initialize();
	}

	public TWFormGroupView(Context context, AttributeSet attrs){
		super(context, attrs);
		initialize();
	}

	public TWFormGroupView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initialize();
	}

	protected void initialize(){
		setOrientation(VERTICAL);
	}
	
	public View addSplitView(){
		View v = new View(getContext());
		// -1 is MATCH_PARENT; the spacer is 20dp tall, converted to pixels for the current
		// density.
		this.addView(v, new LinearLayout.LayoutParams(-1, UnitConverter.dip2px(getContext(), 20.0F)));
		return v;
	}
	
	public View addDescriptView(String text){
		TextView v = (TextView) inflate(getContext(), R.layout.tw_form_desription_view, null);
		v.setText(text);
		this.addView(v, new LinearLayout.LayoutParams(-1, -2));
		return v;
	}
	
	public void addItemView(BaseFormItemView v){
		itemViews.add(v);
		this.addView(v, new LinearLayout.LayoutParams(-1, -2));
	}

	public void setItemStyle(){
		ViewUtil.setItemStyle(itemViews.toArray(new BaseFormItemView[0]), ViewUtil.BG_RES2, false);
	}

	/**
	 * The group is shown if at least one tracked item reports visible. Otherwise it is hidden with
	 * GONE, including when no items were added.
	 */
	public void visibleByChilds(){
		boolean isVisible = false;
		for(BaseFormItemView itemView : itemViews)
			isVisible |= itemView.isVisible();

		this.setVisibility(isVisible ? VISIBLE : GONE);
	}
}
