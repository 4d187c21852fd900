/*
 * Shows one user row in a project member list: it inflates the row layout, fills in the user's
 * name, organisation and photo, and shows a page of a slide view plus a select icon that depend on
 * a mode. setMode moves the slide view to a page and colours the icon. setModel binds the data and
 * picks the icon colour from the stored mode field.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;

public class ProjectUserListItemView extends FrameLayout {
	public static final int MODE_NORMAL = 0;
	public static final int MODE_DELETE = 1;
	public static final int MODE_CHOOSE = 2;
	
	protected int mode;
	public SlideView slideView;
	public View itemView;
	public ImageView photoView;
	public TextView nameView;
	public TextView orgView;
	public DUserModel model;
	
	public CheckedTextView selectView;
	
	public ProjectUserListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public ProjectUserListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}
	
	protected void initialize(){
		LayoutInflater.from(getContext()).inflate(R.layout.project_user_list_item, this);
		slideView = (SlideView) findViewById(R.id.slide_view);
		itemView = findViewById(R.id.item_view);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		orgView = (TextView) findViewById(R.id.org_view);
		selectView = (CheckedTextView) findViewById(R.id.select_view);
		// Dragging is turned off here, so in this class the page changes only through the
		// setCurrentItem calls in setMode.
		slideView.setCanDrag(false);
	}
	
	public void setModel(DUserModel model){
		this.model = model;
		nameView.setText(model.getName());
		orgView.setText(model.getOrgName());
		
		// MODE_NORMAL and any other value leave the select icon's background as it was.
		if(mode == MODE_DELETE)
			selectView.setBackgroundResource(R.drawable.ic_selected_red);
		else if(mode == MODE_CHOOSE)
			selectView.setBackgroundResource(R.drawable.ic_selected_green);
		
		setEnabled(true);
		// The contact module API loads the photo from the model.
		ModuleApiManager.getContactApi().setUserPhoto(photoView, model);
	}
	
	/**
	 * isManager defaults to true, so MODE_DELETE through this overload leaves the slide view page
	 * and icon unchanged.
	 */
	public void setMode(int mode, Integer positon){
		setMode(mode, positon, true);
	}
	
	public void setMode(int mode, Integer positon, boolean isManager){
		setEnabled(true);
		// MODE_NORMAL and unknown values show page 1. MODE_CHOOSE, and MODE_DELETE for a
		// non-manager, show page 0 with a green or red icon. positon is passed to SlideView
		// unchanged.
		switch (mode) {
		default:
			slideView.setCurrentItem(1, positon);
			break;
		case MODE_CHOOSE:
			slideView.setCurrentItem(0, positon);
			selectView.setBackgroundResource(R.drawable.ic_selected_green);
			break;
		case MODE_DELETE:
			if (!isManager) {
				slideView.setCurrentItem(0, positon);
				selectView.setBackgroundResource(R.drawable.ic_selected_red);
			}
			break;
		}
	}
}
