/*
 * Binds a group member into a selector row and adds details from the member's stored user record
 * when one is found. setModel shows the display name, an org or comment line and a disabled
 * overlay. It then puts the slide on page 0 with the green selector icon.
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
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;

public class GroupUserSelectorListItemView extends FrameLayout {
	protected int mode;

	public SlideView slideView;
	public View itemView;
	public ImageView photoView;
	public TextView nameView;
	public TextView orgView;
	public TextView levelView;
	public CheckedTextView selectView;
	public View disableView;
	public View contentRootView;
	public View checkedViewRootView;

	public GroupUserModel model;
	public DUserModel userModel;

	public GroupUserSelectorListItemView(Context context) {
		super(context);
		initialize();
	}
	
	public GroupUserSelectorListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	protected void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.cs_contact_group_users_list_item, this);
		slideView = (SlideView) findViewById(R.id.slide_view);
		itemView = (View) findViewById(R.id.item_view);
		photoView = (ImageView) findViewById(R.id.photo_view);
		nameView = (TextView) findViewById(R.id.name_view);
		
		orgView = (TextView) findViewById(R.id.org_view);
		levelView = (TextView) findViewById(R.id.level_view);
		selectView = (CheckedTextView) findViewById(R.id.select_view);
		disableView = (View) findViewById(R.id.disable_view);
		checkedViewRootView = (View) findViewById(R.id.check_view_root);
		contentRootView = (View) findViewById(R.id.content_root_view);
		// Dragging is switched off, and setModel sets the slide position in code.
		slideView.setCanDrag(false);
	}
	
	public void setModel(GroupUserModel model) {
		this.model = model;
		String loginUserId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
		// A non-empty nickname is used instead of the real name, and the same text labels the
		// avatar.
		String name = TextUtils.isEmpty(model.getNickName())?model.getName():model.getNickName();
		nameView.setText(name);
		orgView.setText(model.getComment());
		disableView.setVisibility(View.GONE);
		// The looked-up record is kept in the public userModel field. When it is null, the comment
		// stays and the disabled overlay stays hidden.
		userModel = DUserModel.getUserById(model.getUserId());
		if(userModel != null) {
			// A non-empty org name from the user record replaces the comment, and the record's
			// enabled flag drives the disabled overlay.
			if(!TextUtils.isEmpty(userModel.getOrgName()))
				orgView.setText(userModel.getOrgName());
			disableView.setVisibility(userModel.isEnable() ? View.GONE : View.VISIBLE);
		}
		levelView.setVisibility(View.GONE);
		// Role text is chosen only for the logged-in user's own row, checking owner first and then
		// admin.
		if(model.getUserId().equals(loginUserId)){
			if(model.isOwner()){
				levelView.setVisibility(View.VISIBLE);
				levelView.setText(UITools.getLocaleTextResource(R.string.group_owner));
			}else if(model.isAdmin()){
				levelView.setVisibility(View.VISIBLE);
				levelView.setText(UITools.getLocaleTextResource(R.string.admin));
			}
		}

		selectView.setBackgroundResource(R.drawable.ic_selected_green);
		// Every bind resets the slide to page 0 with a zero duration, so a recycled row does not
		// keep a previous slide position.
		slideView.setCurrentItem(0, 0);
		levelView.setVisibility(View.INVISIBLE);

		setEnabled(true);
		ContactAvatarManager.getInstance().setAvatar(photoView, 1, model.getUserId(), name);
	}

}
