/*
 * Displays one group member with an avatar, display name, comment, status label and a selector
 * inside a non-draggable SlideView. setModel fills the row from a GroupUserModel and the logged-in
 * user's id. setMode must be called after setModel because it reads the model; it moves the slide
 * and sets the selector icon for the current editing mode.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.sled.contact.ContactAvatarManager;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class GroupUserListItemView extends FrameLayout {
	protected int mode;

	public SlideView slideView;
	public View itemView;
	public ImageView photoView;
	public TextView nameView;
	public TextView statusView;
	public TextView orgView;
	public CheckedTextView selectView;
	public GroupUserModel model;
	public View disableView;
	
	public GroupUserListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public GroupUserListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.contact_group_users_list_item, this);
		slideView = (SlideView) findViewById(R.id.slide_view);
		itemView = (View) findViewById(R.id.item_view);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		
		orgView = (TextView) findViewById(R.id.org_view);
		statusView = (TextView) findViewById(R.id.status_view);
		selectView = (CheckedTextView) findViewById(R.id.select_view);
		disableView = (View) findViewById(R.id.disable_view);
		// Dragging is switched off, and the slide is moved from code.
		slideView.setCanDrag(false);
	}
	
	public void setModel(GroupUserModel model) {
		this.model = model;
		String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
		// A non-empty nickname is used instead of the real name, and the chosen text also labels
		// the avatar.
		String name = TextUtils.isEmpty(model.getNickName())?model.getName():model.getNickName();
		nameView.setText(name);
		disableView.setVisibility(View.GONE);
		orgView.setText(model.getComment());
		// Rows whose member is not enabled get the disabled overlay.
		disableView.setVisibility(model.isEnable()?View.GONE:View.VISIBLE);
		if(mode == 1)
			selectView.setBackgroundResource(R.drawable.ic_selected_red);
		else if(mode == 2)
			selectView.setBackgroundResource(R.drawable.ic_selected_green);
		statusView.setVisibility(View.GONE);
		// Status 0 shows the pending-invite label on any row. Otherwise an owner or admin label
		// appears only on the logged-in user's own row, so another member who is an admin shows no
		// label.
		if(model.getStatus()==0){
			statusView.setVisibility(View.VISIBLE);
			statusView.setText(UITools.getLocaleTextResource(R.string.wait_for_accept));
		}else{
			if(model.getUserId().equals(loginUserId)){
				if(model.isOwner()){
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(UITools.getLocaleTextResource(R.string.group_owner));
				}else if(model.isAdmin()){
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(UITools.getLocaleTextResource(R.string.admin));
				}
			}
		}
		setEnabled(true);
		ContactAvatarManager.getInstance().setAvatar(photoView, 1, model.getUserId(), name);
	}

	public void setMode(int mode, Integer duration){
		setMode(mode, duration, true);
	}

	public void setMode(int mode, Integer duration, boolean isManager){
		setEnabled(true);
		if(mode == 1){
			// managers can select anyone but the owner, others only plain members
			if(isManager ? !model.isOwner() : !(model.isAdmin()||model.isOwner())) {
				slideView.setCurrentItem(0, duration);
				selectView.setBackgroundResource(R.drawable.ic_selected_red);
			}
		}else if(mode == 2){
			// In mode 2 every member except the owner gets the green selector, and the owner's row
			// is moved to page 1.
			if(!model.isOwner()) {
				slideView.setCurrentItem(0, duration);
				selectView.setBackgroundResource(R.drawable.ic_selected_green);
			}else {
				slideView.setCurrentItem(1, duration);
			}
		}else
			slideView.setCurrentItem(1, duration);
	}

}
